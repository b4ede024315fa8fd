/*
 * Wraps android.util.Log. logValue, logBundle and log write only while DeviceInfo reports the
 * device as not supported; logStackTrace, logError and logMessage always write at error level.
 */
package com.zaldevan.carapp.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zaldevan.carapp.data.device.DeviceInfo;

public class LogUtil {

    public static final String LOG_TAG = "ZaldevanLog";

    public static void logStackTrace(String tag) {
        // Each frame of the calling thread's stack becomes its own error line, with the most
        // recent call first.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            Log.e(tag, element.toString());
        }
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void logValue(String tag, Object value) {
        // Values are written only when DeviceInfo reports the device as not supported. The tag is
        // joined with no separator, e.g. "JsonUtil" gives "ZaldevanLogJsonUtil".
        if (!DeviceInfo.getInstance().isSupported()) {
            Log.e(LOG_TAG + tag, String.valueOf(value));
        }
    }

    public static void logBundle(String tag, @Nullable Bundle bundle) {
        if (!DeviceInfo.getInstance().isSupported() && bundle != null) {
            for (String key : bundle.keySet()) {
                // Each bundle entry becomes its own line, with the tag joined to LOG_TAG by an
                // underscore.
                Log.e(LOG_TAG + "_" + tag, String.valueOf("key = " + key + " value = " + bundle.get(key)));
            }
        }
    }

    public static void log(String msg) {
        // LOG_TAG is passed as the tag and logValue prefixes it again, so these lines appear under
        // "ZaldevanLogZaldevanLog".
        logValue(LOG_TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logMessage(String msg) {
        logError(LOG_TAG, msg);
    }
}
