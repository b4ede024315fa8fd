package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng analytics' {@code MobclickAgent} (not served by any registry): records the
 * events and page starts/ends in memory instead of sending them.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_DUM_NORMAL
    }

    private static final List<String> sEvents = new ArrayList<String>();
    private static EScenarioType sScenarioType;
    private static boolean sActivityDurationTrack = true;

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onPageStart(String pageName) {
        record("page_start:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("page_end:" + pageName);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        sScenarioType = type;
    }

    /**
     * False when the app reports its pages itself through onPageStart/onPageEnd.
     */
    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
    }

    private static void record(String entry) {
        synchronized (sEvents) {
            sEvents.add(System.currentTimeMillis() + " " + entry);
        }
    }
}
