/*
 * Throttles clicks by time: isClickAllowed returns true only if more than 500 ms have passed since
 * the previous call. Every call, allowed or not, becomes the new reference point, so clicks every
 * 400 ms are all rejected after the first. reset lets the next click through.
 */
package com.zaldevan.carapp.zdrecommend;

import com.zaldevan.carapp.util.LogUtil;

public class NoDoubleClickHelper {

    private long lastClickTime = 0;
    private static final int CLICK_INTERVAL_MS = 500;

    public boolean isClickAllowed() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        LogUtil.logValue("NoDoubleClickListener", "current_time = " + currentTime + "and mLastClickTime =" + lastClickTime);
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            flag = true;
            lastClickTime = currentTime;
        } else {
            flag = false;
            lastClickTime = currentTime;
        }
        return flag;
    }

    public void reset() {
        lastClickTime = 0;
    }
}
