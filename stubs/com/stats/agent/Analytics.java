package com.stats.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics facade {@code com.stats.agent.Analytics} (no artifact exists):
 * records events with their parameters in memory.
 */
public class Analytics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
        Map<String, String> copy = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " event:" + eventName + " " + copy);
        }
    }
}
