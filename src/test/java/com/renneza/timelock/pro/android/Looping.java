/*
 * Drives Robolectric's main looper for tests. idle runs what is queued now, and await repeats that
 * while polling a condition that background work completes by posting back.
 */
package com.renneza.timelock.pro.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper for the tests, and waits for background tasks to hand their results to it. */
public final class Looping {
    private Looping() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks finish and their results reach the main thread. */
    public static void await(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of 10 ms, about 10 s.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last idle delivers any result posted during the final sleep before the condition is
        // judged.
        idle();
        if (!done.call()) throw new AssertionError("condition not reached");
    }
}
