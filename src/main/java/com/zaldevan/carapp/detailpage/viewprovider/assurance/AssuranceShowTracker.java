/*
 * Limits how often assurance content is shown. It keeps a stored, app-wide show counter capped at
 * MAX_SHOW_TIMES, plus an in-memory map from each tag to the counter value read when that tag was
 * first recorded. recordShow must be called for a tag before shouldShow can return true for it.
 */
package com.zaldevan.carapp.detailpage.viewprovider.assurance;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

import java.util.Map;

/**
 * 车险页展示统计.
 */
public class AssuranceShowTracker {
    private static final int MAX_SHOW_TIMES = 5;
    private static final String SHOW_TIMES_KEY = "car_assurance_trade_flow_a1_show_times";

    private final Map<String, Integer> showCounts;

    public AssuranceShowTracker() {
        showCounts = new ArrayMap<>();
    }

    /**
     * 记录该Tag对应的展现次数.
     */
    public void recordShow(@NonNull String tag) {
        // Only the first record of a tag in this tracker touches the stored counter; later calls
        // keep the first value.
        Integer recordedShowTimes = showCounts.get(tag);
        if (recordedShowTimes == null) {
            recordedShowTimes = incrementShowTimes();
            showCounts.put(tag, recordedShowTimes);
        }
    }

    /**
     * 全局增加展现记录.
     *
     * @return 返回增加前的次数（即已经展现的次数）
     */
    private int incrementShowTimes() {
        int times = ConfPrefs.getInt(CarApp.getInstance(), SHOW_TIMES_KEY, 0);
        // The stored counter stops at 5: a stored 4 returns 4 and saves 5, and after that every
        // new tag gets 5 and is not shown.
        if (times < MAX_SHOW_TIMES) {
            ConfPrefs.putInt(SHOW_TIMES_KEY, times + 1);
        }
        return times;
    }

    /**
     * 是否应该展示车险页的数据，如果展示次数已超过上限，则不再展示.
     */
    public boolean shouldShow(@NonNull String tag) {
        Integer recordedShowTimes = showCounts.get(tag);
        return null != recordedShowTimes && recordedShowTimes < MAX_SHOW_TIMES;
    }
}
