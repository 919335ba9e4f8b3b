/*
 * Pins down the rules the lock rests on: how the stored hash comes from a time and how it differs
 * from the key handed to the safe, that hour 12 counts as hour 0, and that a right time resets the
 * wrong tries. It also covers what a fifth wrong try does with and without self-destruction, and
 * when a spy picture is taken. afterFourWrongTries writes the failure counters straight into the
 * "alarm" preferences, so a test starts one try before the fifth.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.viewer.LockSecretTimeTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the clock lock rests on. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theStoredHashIsTheMd5OfTheSeededRandomsAndNotTheKey() throws Exception {
        // Each of hour, minute and second seeds its own Random; the first nextInt of each is
        // joined as decimal text. The hash is the MD5 of that text, written as 32 lowercase hex
        // digits; %032x zero-pads because BigInteger drops leading zeros.
        String seeded = "" + new Random(7).nextInt() + new Random(5).nextInt() + new Random(3).nextInt();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(seeded.getBytes())));
        assertEquals(md5, ClockActivity.hashDigits(7, 5, 3));
        // The seeds are joined in order, so the same digits in another order give a different
        // hash.
        assertNotEquals(ClockActivity.hashDigits(7, 5, 3), ClockActivity.hashDigits(3, 5, 7));
        String key = TimeLockApplication.formatLockCode(7, 5, 3);
        assertEquals(32, key.length());
        // The key handed to the safe is also 32 characters long but differs from the hash, so the
        // stored value is not the key.
        assertNotEquals(key, ClockActivity.hashDigits(7, 5, 3));
    }

    @Test
    public void twelveOClockIsHourZeroAndAllZerosIsACodeToo() {
        LockClock clock = new LockClock();
        // A 12 hour drag turns the hour hand full circle back to 12, which the clock reads as hour
        // 0.
        clock.dragHands(12, 0, 0);
        clock.tapCentre();
        assertToast(R.string.clock_password_repeat);
        // After the first entry the hands stand at 12 again, so tapping without a drag enters
        // 0:00:00 once more and matches.
        clock.tapCentre();
        assertToast(R.string.clock_password_success);
        assertEquals(TimeLockApplication.formatLockCode(0, 0, 0),
                shadowOf(clock.activity).getNextStartedActivity().getStringExtra("intent_cache_passcode"));
    }

    @Test
    public void aRightTimeClearsTheWrongTries() {
        LockClock.storeCode(5, 5, 5);
        LockClock clock = new LockClock();
        clock.enter(1, 1, 1);
        clock.again(1, 1, 2);
        // Two wrong tries followed by the right time open the safe. After the restart, two more
        // wrong tries give only a failure toast and no lockout dialog; had the earlier two still
        // counted, the second of these would be the fourth try.
        clock.again(5, 5, 5);
        assertEquals(SafeActivity.class.getName(), shadowOf(clock.activity).getNextStartedActivity().getComponent().getClassName());

        clock = clock.restart();
        clock.enter(1, 1, 3);
        clock.again(1, 1, 4);
        assertToast(R.string.clock_password_fail);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A clock that has seen four wrong tries (the counts survive restarts). */
    static LockClock afterFourWrongTries() {
        LockClock.storeCode(5, 5, 5);
        // Both counters at 4 make the next wrong try the fifth.
        app().getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putInt("passwordFailCount", 4)
                .putInt("passwordAttemptCount4Delay", 4).commit();
        return new LockClock();
    }

    @Test
    public void withoutTheSettingTheFifthTryOnlyLocks() throws Exception {
        LockSelfDestructionTest.seedSafe();
        LockClock clock = afterFourWrongTries();
        clock.enter(1, 1, 5);
        // With self-destruction not switched on, the fifth wrong try gives only the 240 s lockout.
        assertEquals(app().getString(R.string.clock_password_hacker_protection, 240),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The sleep gives a background wipe time to run if one had started; the safe's content and
        // the stored hash must still be there.
        Thread.sleep(200);
        assertFalse(LockSelfDestructionTest.safeIsEmpty());
        assertEquals(ClockActivity.hashDigits(5, 5, 5), app().getSharedPreferences("passcode", Context.MODE_PRIVATE).getString("storedPassword", null));
    }

    @Test
    public void theWipeTakesNoSpyPicture() throws Exception {
        ((TimeLockApplication) app()).setSelfDestructionActive(true);
        LockClock clock = afterFourWrongTries();
        LockSpyCameraTest.withFrontCamera(clock);
        clock.enter(1, 1, 5);
        assertEquals(app().getString(R.string.clock_password_destruction),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Thread.sleep(200);
        // The destruction dialog shows, and although a front camera and a preview surface are
        // present, no picture is queued.
        assertEquals("[]", LockSpyCameraTest.queue());
    }

    @Test
    public void thePictureWaitsForThePreviewSurfaceAndNeedsTheSetting() throws Exception {
        LockSpyCameraTest.addFrontCamera();
        LockClock.storeCode(5, 5, 5);
        LockClock clock = new LockClock();
        ((TimeLockApplication) app()).setSpyCameraActivated(false);
        // The first wrong try happens with the spy camera off; the second has it on but comes
        // before any preview surface exists, so the queue stays empty.
        clock.enter(1, 1, 1);
        ((TimeLockApplication) app()).setSpyCameraActivated(true);
        clock.again(1, 1, 2);
        Thread.sleep(200);
        assertEquals("[]", LockSpyCameraTest.queue());

        LockSpyCameraTest.createSurface(clock);
        // Once the surface is created, exactly one picture is queued: the one from the second try.
        // The try made with the setting off adds none.
        assertEquals(1, new org.json.JSONArray(LockSpyCameraTest.awaitQueue()).length());
    }
}
