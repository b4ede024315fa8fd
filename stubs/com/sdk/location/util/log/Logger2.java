package com.sdk.location.util.log;

import android.util.Log;

/**
 * Stand-in for the location SDK's log helper {@code Logger2} (its source is not vendored): writes
 * to logcat.
 */
public class Logger2 {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
