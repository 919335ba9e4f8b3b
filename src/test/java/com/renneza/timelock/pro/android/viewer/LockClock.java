/*
 * Simulates a user on the clock lock screen under Robolectric by turning hand positions into touch
 * events on the dial and taps on the centre button. The constructor builds, starts and resumes the
 * activity, then drains the main looper so the views have sizes before any touch is sent. A time
 * is entered as dragHands followed by tapCentre; enter adds a leading tap, while again leaves it
 * out for the tries that follow. storeCode must run before a clock is built so the new activity
 * finds a code already stored. played reads the sound player's pool to tell which raw sounds were
 * played.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renneza.timelock.pro.android.ClockActivity;
import com.renneza.timelock.pro.android.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the clock screen as a user does: taps on the centre button, drags on the dial (not a test). */
public class LockClock {
    public final ActivityController<ClockActivity> controller;
    public final ClockActivity activity;

    public LockClock() {
        // setup() takes the activity through create, start and resume, so it is on screen when the
        // constructor returns.
        controller = Robolectric.buildActivity(ClockActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClockActivity.class)).setup();
        activity = controller.get();
        // Runs posted layout and startup work so that getWidth and getHeight give real sizes for
        // the touch coordinates below.
        idle(100);
    }

    /** A stored secret time, as an earlier run of the clock leaves it. */
    public static void storeCode(int h, int m, int s) {
        // commit() writes at once, so the next LockClock built reads this value from the
        // "passcode" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("passcode", Context.MODE_PRIVATE).edit()
                .putString("storedPassword", ClockActivity.hashDigits(h, m, s)).commit();
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due in that span, so
        // timed waits such as lockouts pass with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Leaves the screen and opens a new clock, as after a restart of the app. */
    public LockClock restart() {
        // Only what is kept outside the activity, such as preferences or static state, carries
        // over to the fresh clock.
        controller.pause().stop().destroy();
        return new LockClock();
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    /** A finger tap on the centre button: a disabled button does nothing. */
    public void tapCentre() {
        View button = view(R.id.clockCenterButton);
        // Down and up at the button's centre make one tap; the sizes come from the layout done in
        // the constructor.
        touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f);
        touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
        // Gives work posted or delayed by the tap time to run before the caller checks toasts,
        // dialogs or started activities.
        idle(500);
    }

    /** Drags the second, minute and hour hands (all standing at 12) to the given time. */
    public void dragHands(int h, int m, int s) {
        // The radii pick the hands: second at 0.9, minute at 0.55, hour at 0.2 of half the dial's
        // width. The angles are 6 degrees per second or minute and 30 per hour, so 3:25:40 drags
        // 240, 150 and 90 degrees, and hour 12 makes a full 360 degree turn back to 12.
        drag(0.9f, s * 6);
        drag(0.55f, m * 6);
        drag(0.2f, h * 30);
    }

    /** Tap, turn the hands to the time, tap again. */
    public void enter(int h, int m, int s) {
        tapCentre();
        again(h, m, s);
    }

    /** After a wrong try the clock stays locked with the hands at 12: turn them and tap. */
    public void again(int h, int m, int s) {
        dragHands(h, m, s);
        tapCentre();
    }

    /** Grabs the hand at 12 o'clock at this fraction of the dial's radius and drags it to the angle. */
    public void drag(float radius, float angle) {
        View base = view(R.id.clockBaseView);
        float cx = base.getWidth() / 2f;
        // The centre's x is half the base view's width and its y is half the hour view's height.
        float cy = view(R.id.clockHourView).getHeight() / 2f;
        float r = radius * cx;
        // The press starts r above the centre, where every hand stands at 12.
        touch(base, MotionEvent.ACTION_DOWN, cx, cy - r);
        // The hand follows the arc in 10 degree steps rather than jumping to the end point; for
        // 240 degrees the moves fall at 0, 10 and so on up to 230, then one final move at 240. For
        // 0 degrees the loop adds no moves and the hand is pressed and released in place.
        for (float a = 0; a < angle; a += 10) {
            touch(base, MotionEvent.ACTION_MOVE, cx + r * (float) Math.sin(Math.toRadians(a)), cy - r * (float) Math.cos(Math.toRadians(a)));
        }
        float x = cx + r * (float) Math.sin(Math.toRadians(angle));
        float y = cy - r * (float) Math.cos(Math.toRadians(angle));
        touch(base, MotionEvent.ACTION_MOVE, x, y);
        touch(base, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** Whether the app's sound player played this raw sound. */
    public static boolean played(int rawId) {
        try {
            java.lang.reflect.Field pool = app.files.SoundPlayer.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            // soundPool is a private field of the SoundPlayer singleton, so it is read by
            // reflection; the Robolectric shadow records which resource ids were played on it.
            return shadowOf((android.media.SoundPool) pool.get(app.files.SoundPlayer.getInstance())).wasResourcePlayed(rawId);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than reporting false.
            throw new AssertionError(e);
        }
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to now, with no meta keys held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }
}
