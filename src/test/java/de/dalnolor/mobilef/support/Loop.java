/*
 * Lets tests wait for the app's network work. idleFor runs the queued main-looper tasks, sleeps in
 * real time so background threads can answer, then runs what they posted. until repeats this every
 * 20 ms.
 */
package de.dalnolor.mobilef.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper in real time while the app's requests go out and come back. */
public final class Loop {
    private Loop() {
    }

    public static void until(BooleanSupplier condition) {
        // until fails with an AssertionError once 20 seconds of wall-clock time have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idleFor(20);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
