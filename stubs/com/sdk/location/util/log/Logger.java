package com.sdk.location.util.log;

import android.util.Log;

/**
 * Stand-in for the location SDK's log helper {@code Logger} (its source is not vendored): writes
 * errors to logcat.
 */
public class Logger {
    private static final String TAG = "SdkLocation";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
