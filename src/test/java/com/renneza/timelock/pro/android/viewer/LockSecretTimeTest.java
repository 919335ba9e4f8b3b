/*
 * Checks how the secret time is set when none is stored. The clock first asks for a time; a first
 * entry asks for a repeat, and a matching second entry stores the hash and opens SafeActivity with
 * the key for that time. A second entry that differs sends the flow back to the start, so the next
 * entry counts as a first entry again. assertToast is shared by the other lock tests.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting the secret time: with no code stored, two equal entries set it. */
@RunWith(RobolectricTestRunner.class)
public class LockSecretTimeTest {

    static void assertToast(int resId) {
        // Only the newest toast is compared; earlier ones are not checked.
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoEqualEntriesStoreTheCodeAndOpenTheSafe() {
        LockClock clock = new LockClock();
        // With nothing stored, the clock asks for a time as soon as it starts.
        assertToast(R.string.clock_password_require);

        clock.dragHands(3, 25, 40);
        clock.tapCentre();
        assertToast(R.string.clock_password_repeat);
        // The first entry alone must not open the safe.
        assertNull(shadowOf(clock.activity).getNextStartedActivity());

        clock.dragHands(3, 25, 40);
        clock.tapCentre();
        assertToast(R.string.clock_password_success);
        Intent safe = shadowOf(clock.activity).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), safe.getComponent().getClassName());
        // The key in the intent is formatted from the entered time, not taken from the stored
        // hash.
        assertEquals(TimeLockApplication.formatLockCode(3, 25, 40), safe.getStringExtra("intent_cache_passcode"));

        // The stored hash is read only after the activity has been paused.
        clock.controller.pause();
        assertEquals(ClockActivity.hashDigits(3, 25, 40), RuntimeEnvironment.getApplication()
                .getSharedPreferences("passcode", Context.MODE_PRIVATE).getString("storedPassword", null));
    }

    @Test
    public void aDifferentSecondEntryStartsOver() {
        LockClock clock = new LockClock();
        clock.dragHands(3, 25, 40);
        clock.tapCentre();
        clock.dragHands(3, 25, 41);
        clock.tapCentre();
        // A differing second entry shows the retry toast and opens nothing; the next entry then
        // asks for a repeat, as a first entry does.
        assertToast(R.string.clock_password_retry);
        assertNull(shadowOf(clock.activity).getNextStartedActivity());

        clock.dragHands(11, 0, 5);
        clock.tapCentre();
        assertToast(R.string.clock_password_repeat);
        clock.dragHands(11, 0, 5);
        clock.tapCentre();
        assertToast(R.string.clock_password_success);
        assertEquals(TimeLockApplication.formatLockCode(11, 0, 5),
                shadowOf(clock.activity).getNextStartedActivity().getStringExtra("intent_cache_passcode"));
    }
}
