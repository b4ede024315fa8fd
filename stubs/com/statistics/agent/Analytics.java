package com.statistics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics facade {@code com.statistics.agent.Analytics} (no artifact exists):
 * records tracked events in memory.
 */
public class Analytics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static void trackEvent(Context context, String eventName) {
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " event:" + eventName);
        }
    }
}
