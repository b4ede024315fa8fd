/*
 * Each call only appends a timestamped string to a private static list that nothing sends or
 * clears.
 */
package com.analytics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics facade {@code com.analytics.agent.Analytics} (no artifact exists):
 * records page starts/ends, resumes/pauses and events in memory.
 */
public class Analytics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static void onPageStart(String pageName) {
        record("page_start:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("page_end:" + pageName);
    }

    public static void onResume(Context context) {
        record("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventName) {
        record("event:" + eventName);
    }

    private static void record(String entry) {
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " " + entry);
        }
    }
}
