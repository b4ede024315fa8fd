/*
 * Click listener that passes a click to onViewClick only if at least 500 ms of elapsedRealtime
 * have passed since the last accepted click.
 */
package com.zaldevan.carapp.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止快速重复点击的点击监听: 两次有效点击至少间隔 MIN_INTERVAL 毫秒
 */
public abstract class ViewClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Uses a clock that never goes backwards. For example, clicks at 1000 and 1300 ms let only
        // the first through.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
