package com.zaldevan.carapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

/** Taps as a user makes them. */
public final class Taps {

    private Taps() {
    }

    /**
     * Taps a view. The app's double-tap guard counts the clock (Robolectric's, under test) from
     * zero, so the clock is moved past its interval first, as a user's taps are apart.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }
}
