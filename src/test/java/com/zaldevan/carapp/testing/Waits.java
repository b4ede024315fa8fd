package com.zaldevan.carapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the main looper while asynchronous requests (Volley threads) finish. */
public final class Waits {

    private Waits() {
    }

    /**
     * Idles the main looper until the condition holds, for up to ten seconds of the looper's clock;
     * each round lets it move on a frame, so layout passes and posted work run, and gives the
     * request threads a moment.
     */
    public static boolean until(Callable<Boolean> condition) {
        // Counted in rounds: in this package System.currentTimeMillis() is Robolectric's clock.
        try {
            for (int round = 0; round < 500; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
