/*
 * Drives inside screens after a real unlock through LockClock and checks that they hand the user
 * back to ClockActivity. unlock stores a code and enters the same code on a LockClock, so each
 * screen is started with the intent the clock itself produced. assertBackOnTheClock is the check
 * both tests share. One test reports the screen as off through the shadow PowerManager; the other
 * feeds accelerometer readings to every registered listener.
 */
package com.renneza.timelock.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.renneza.timelock.pro.android.viewer.LockClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Auto-lock: an inside screen goes back to the clock when the screen goes off and on a shake. */
@RunWith(RobolectricTestRunner.class)
public class LockAutoLockTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The safe as the clock opens it. */
    static Intent unlock() {
        // Stores 8, 15, 30 and enters the same three values, so the clock opens the safe; the
        // started intent is read from the clock's activity.
        LockClock.storeCode(8, 15, 30);
        LockClock clock = new LockClock();
        clock.enter(8, 15, 30);
        return shadowOf(clock.activity).getNextStartedActivity();
    }

    /**
     * The locked screen finishes and starts ClockActivity with FLAG_ACTIVITY_CLEAR_TASK, which
     * clears the task, so back cannot return to any earlier screen.
     */
    static void assertBackOnTheClock(LockTimeoutActivity screen) {
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void theScreenGoingOffLocksTheSafe() {
        ActivityController<SafeActivity> safe = Robolectric.buildActivity(SafeActivity.class, unlock()).setup();
        // A pause while the screen is still interactive must not lock.
        safe.pause().resume();
        assertFalse(safe.get().isFinishing());

        // The screen is now reported as off, so the next pause locks.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        safe.pause();
        assertBackOnTheClock(safe.get());
    }

    @Test
    public void aShakeLocksAnInsideScreen() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // Registering the sensor with the shadow manager means a sensor of this type exists when
        // SpyActivity is set up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The SpyActivity intent reuses only the passcode extra from the clock's intent.
        Intent inside = new Intent(app(), SpyActivity.class).putExtra("intent_cache_passcode", unlock().getStringExtra("intent_cache_passcode"));
        SpyActivity screen = Robolectric.buildActivity(SpyActivity.class, inside).setup().get();

        // swings of 12 m/s2 each way along x
        for (int i = 0; i < 16; i++) {
            // Alternating x values of +6 and -6 make the 12 m/s2 swings, while y stays at 9.8 and
            // z at 1.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {i % 2 == 0 ? 6 : -6, 9.8f, 1}).build());
        }
        // The screen stays open right after the sixteen swings; one more reading, sent after 250
        // ms of real time, is expected to lock it.
        assertFalse(screen.isFinishing());
        Thread.sleep(250);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {6, 9.8f, 1}).build());
        assertBackOnTheClock(screen);
    }
}
