/*
 * Checks unlocking against a stored hash. The right time opens SafeActivity with the key for that
 * time, plays the open sound and keeps the key in TimeLockApplication's static state until the
 * clock resumes. A wrong time gives a failure toast and the wrong-pass sound, starts nothing, and
 * a following right try through again still opens the safe.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.viewer.LockSecretTimeTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unlocking: the secret time opens the safe with the key of that time; another time does not. */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockTest {

    @Test
    public void theSecretTimeOpensTheSafeWithItsKey() {
        LockClock.storeCode(7, 5, 3);
        LockClock clock = new LockClock();
        clock.enter(7, 5, 3);

        Intent safe = shadowOf(clock.activity).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), safe.getComponent().getClassName());
        assertEquals(TimeLockApplication.formatLockCode(7, 5, 3), safe.getStringExtra("intent_cache_passcode"));
        // The same key is held by the application while the safe is open.
        assertEquals(TimeLockApplication.formatLockCode(7, 5, 3), TimeLockApplication.getLockCode());
        assertTrue(LockClock.played(R.raw.open));
        // Only the open sound plays on success, never the wrong-pass one.
        assertFalse(LockClock.played(R.raw.wrongpass));

        // back on the clock the key is dropped again
        clock.controller.pause().resume();
        // After a pause and resume the key reads as the value formatted from -1, -1, -1.
        assertEquals(TimeLockApplication.formatLockCode(-1, -1, -1), TimeLockApplication.getLockCode());
    }

    @Test
    public void aWrongTimeSaysSoAndStaysLocked() {
        LockClock.storeCode(7, 5, 3);
        LockClock clock = new LockClock();
        clock.enter(7, 5, 4);

        assertToast(R.string.clock_password_fail);
        assertTrue(LockClock.played(R.raw.wrongpass));
        // A wrong try starts no activity.
        assertNull(shadowOf(clock.activity).getNextStartedActivity());

        // again leaves out the leading tap because the clock is already waiting for the next try.
        clock.again(7, 5, 3);
        assertEquals(SafeActivity.class.getName(), shadowOf(clock.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
