package com.thirdparty.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics facade {@code com.thirdparty.analytics.Analytics} (no artifact
 * exists): records events and reported errors in memory.
 */
public class Analytics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static void onEvent(Context context, String eventName) {
        record("event:" + eventName);
    }

    public static void reportError(Context context, Throwable error) {
        record("error:" + error);
    }

    private static void record(String entry) {
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " " + entry);
        }
    }
}
