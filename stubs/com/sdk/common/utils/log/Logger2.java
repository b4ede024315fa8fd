package com.sdk.common.utils.log;

import android.util.Log;

/**
 * Stand-in for the common SDK's log helper {@code Logger2} (its source is not vendored): writes
 * to logcat.
 */
public class Logger2 {
    private static final String TAG = "SdkCommon";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
