package com.zaldevan.carapp.util;

import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;

/**
 * 应用前后台状态
 */
public class AppStateUtil {

    /**
     * The app is in the background when no page is resumed and visible.
     */
    public static boolean isInBackground() {
        return !PageLifecycleTracker.getInstance().hasForegroundPage();
    }
}
