/*
 * Checks the lockout schedule. Two wrong tries only show a failure toast; the third shows a dialog
 * with the wait, disables the centre button and shows the hackerBlock countdown. Each later wrong
 * try, made once the last lockout has run out, locks again at once: for 120 s, then 240 s, then
 * 600 s from then on. restart() shows that both a running lockout and the count of wrong tries are
 * kept outside the activity.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.viewer.LockSecretTimeTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renneza.timelock.pro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Wrong tries: from the third on the clock locks for 60, 120, 240, then 600 s, also across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renneza.timelock.pro.android.viewer") // the clock's time follows the test's

public class LockLockoutTest {

    /**
     * Reads the newest dialog and compares its message with the string formatted with the expected
     * seconds. It dismisses the dialog, then checks that the button stays disabled and the overlay
     * stays visible.
     */
    static void assertLockedFor(LockClock clock, int seconds) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clock_password_hacker_protection, seconds),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        assertFalse(clock.view(R.id.clockCenterButton).isEnabled());
        assertEquals(View.VISIBLE, clock.view(R.id.hackerBlock).getVisibility());
    }

    @Test
    public void lockoutsGrowAndSurviveARestart() {
        LockClock.storeCode(9, 30, 0);
        LockClock clock = new LockClock();
        clock.enter(1, 1, 1);
        assertToast(R.string.clock_password_fail);
        clock.again(1, 1, 2);
        assertToast(R.string.clock_password_fail);
        clock.again(1, 1, 3);
        assertLockedFor(clock, 60);
        LockClock.idle(10_000);
        // The overlay's text is the remaining seconds. The range allows for the half second each
        // tap idles and the time the drags idled before the lockout began.
        int countdown = Integer.parseInt(((TextView) clock.view(R.id.hackerBlock)).getText().toString());
        assertTrue(countdown > 45 && countdown <= 50);

        clock = clock.restart();
        assertFalse(clock.view(R.id.clockCenterButton).isEnabled());
        // The right time entered during a lockout must start no activity.
        clock.enter(9, 30, 0);
        assertEquals(null, shadowOf(clock.activity).getNextStartedActivity());
        // The 10 s already idled plus these 51 s pass the 60 s lockout, so the button is enabled
        // again and the overlay gone.
        LockClock.idle(51_000);
        assertTrue(clock.view(R.id.clockCenterButton).isEnabled());
        assertEquals(View.GONE, clock.view(R.id.hackerBlock).getVisibility());

        // A single wrong try now locks at once, because the count went on from three and did not
        // start again.
        clock.enter(1, 1, 4);
        assertLockedFor(clock, 120);
        LockClock.idle(121_000);
        clock.enter(1, 1, 5);
        assertLockedFor(clock, 240);
        LockClock.idle(241_000);
        clock.enter(1, 1, 6);
        // The fourth lockout jumps to 600 s and the next one stays at 600.
        assertLockedFor(clock, 600);
        LockClock.idle(601_000);
        clock.enter(1, 1, 7);
        assertLockedFor(clock, 600);
    }
}
