/*
 * Checks the idle auto-lock chosen on LockActivity, using helpers from SettingsTestBase to open
 * the settings and their rows. A choice is made by clicking an option on the lock screen, then
 * another inside screen is watched. The app measures idle time against the real clock, so tests
 * move lastActiveTime back to fake idleness. They then advance the main looper with pass so the
 * posted checks run.
 */
package com.renneza.timelock.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock row's idle time: inside screens go back to the clock after it, never with "never". */
@RunWith(RobolectricTestRunner.class)
public class SettingsIdleLockTest extends SettingsTestBase {

    /**
     * Picks optionId on the lock screen, then opens the sound screen from the same settings and
     * returns it as the screen to watch.
     */
    private SoundActivity screenWithOption(int optionId) {
        SettingActivity settings = openSettings();
        LockActivity lock = open(settings, R.id.settingLock, LockActivity.class);
        lock.findViewById(optionId).performClick();
        return open(settings, R.id.settingSound, SoundActivity.class);
    }

    private static void pass(long millis) {
        // Moves the main looper's clock forward by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The same check as in LockAutoLockTest: the screen finishes and starts ClockActivity with
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    private static void assertLocked(SoundActivity screen) {
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The app's clock is the real one: idle time is made by moving the last touch back. */
    private static void idleFor(SoundActivity screen, long millis) {
        screen.lastActiveTime -= millis;
    }

    @Test
    public void twoMinutesIdleLocksAndATouchPostponesIt() {
        SoundActivity screen = screenWithOption(R.id.lockOption1);
        // 200 s of idleness is well past two minutes, but the touch right after resets the last
        // active time, so the check 121 s later must not lock.
        idleFor(screen, 200_000);
        screen.onUserInteraction();
        pass(121_000);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Backdating by 121 s, just over 120000 ms, lets the next check lock.
        idleFor(screen, 121_000);
        pass(121_000);
        assertLocked(screen);
    }

    /** The check that the Auto-lock screen posted with 2 minutes must not lock after Never. */
    @Test
    public void neverDoesNotLock() {
        SettingActivity settings = openSettings();
        // The first lock screen picks the 2-minute option, which posts a check; a second one then
        // picks option 5, "Never".
        open(settings, R.id.settingLock, LockActivity.class).findViewById(R.id.lockOption1).performClick();
        LockActivity lock = open(settings, R.id.settingLock, LockActivity.class);
        lock.findViewById(R.id.lockOption5).performClick();
        // An hour of faked idleness plus an hour of looper time would lock under two minutes, but
        // must not lock with "Never".
        lock.lastActiveTime -= 60 * 60_000;
        pass(60 * 60_000);
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }
}
