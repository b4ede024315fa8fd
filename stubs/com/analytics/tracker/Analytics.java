package com.analytics.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics facade {@code com.analytics.tracker.Analytics} (no artifact exists):
 * records events in memory.
 */
public class Analytics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static void onEvent(Context context, String eventName) {
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " event:" + eventName);
        }
    }
}
