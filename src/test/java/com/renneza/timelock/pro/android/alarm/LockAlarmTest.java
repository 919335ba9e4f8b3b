/*
 * Checks the clock's decoy alarm from the toggle to the notification. The test stores a code,
 * builds a LockClock, switches the alarm on and drags the alarm hand. After each step,
 * handleLastRequest drains the application's started services, keeps the newest one and runs
 * AlarmService on it synchronously. The alarm scheduled in the shadow AlarmManager is then fired
 * by hand to post the notification, and switching off must send CANCEL and leave nothing
 * scheduled. The started-service queue and the shadow alarm and notification managers are the
 * state carried between steps.
 */
package com.renneza.timelock.pro.android.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.viewer.LockClock;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The decoy alarm: the clock's alarm toggle and hand schedule an alarm whose notification rings. */
@RunWith(RobolectricTestRunner.class)
public class LockAlarmTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The service request the clock sent last, handled as the platform would. */
    static Intent handleLastRequest() {
        // Drains every queued service start so that only the newest one is handled. If the clock
        // started no service, request stays null and the test fails on the next line.
        Intent request = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            request = next;
        }
        assertEquals(AlarmService.class.getName(), request.getComponent().getClassName());
        // handleIntent runs the IntentService's work on the test thread, so its effects are
        // visible as soon as the call returns.
        Robolectric.buildIntentService(AlarmService.class, request).create().handleIntent();
        return request;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theAlarmHandSchedulesANotificationWithTheAlarmSound() throws Exception {
        LockClock.storeCode(1, 1, 1);
        LockClock clock = new LockClock();
        clock.view(R.id.alarmClick).performClick();
        // Switching on enables the alarm hand, shows it in place of the second hand and sends a
        // CREATE request.
        assertTrue(clock.view(R.id.alarmView).isEnabled());
        assertEquals(View.VISIBLE, clock.view(R.id.clockAlarmView).getVisibility());
        assertEquals(View.GONE, clock.view(R.id.clockSecondView).getVisibility());
        assertEquals("CREATE", handleLastRequest().getAction());

        // turn the alarm hand to 3 o'clock
        View base = clock.view(R.id.clockBaseView);
        // The touch lands 100 px to the right of the centre, the 3 o'clock direction. cx comes
        // from the base view's width and cy from the hour view's height, which assumes the two
        // views share a centre.
        float cx = base.getWidth() / 2f;
        float cy = clock.view(R.id.clockHourView).getHeight() / 2f;
        LockClock.touch(base, MotionEvent.ACTION_DOWN, cx + 100, cy);
        LockClock.touch(base, MotionEvent.ACTION_UP, cx + 100, cy);
        // Gives the clock 500 ms of looper time to react to the drop before its request is read.
        LockClock.idle(500);
        Intent request = handleLastRequest();
        assertEquals("CREATE", request.getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The request's notificationDate extra must equal the scheduled trigger time.
        // Calendar.HOUR is the 12-hour field, so 3 matches both 03:00 and 15:00, and the time must
        // lie in the future.
        assertEquals(request.getLongExtra("notificationDate", 0), alarm.triggerAtTime);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(3, at.get(Calendar.HOUR));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Firing the PendingIntent stands for the alarm going off. The notification with id 0 must
        // use the app's alarm sound resource and cancel itself when tapped.
        alarm.operation.send();
        LockClock.idle(10);
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(notification);
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.alarm), notification.sound);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // switching the alarm off cancels it
        clock.view(R.id.alarmClick).performClick();
        // Switching off sends CANCEL, shows the second hand again and clears the schedule, so peek
        // returns null.
        assertEquals("CANCEL", handleLastRequest().getAction());
        assertEquals(View.VISIBLE, clock.view(R.id.clockSecondView).getVisibility());
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
