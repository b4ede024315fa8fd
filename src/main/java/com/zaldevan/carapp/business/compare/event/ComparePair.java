/*
 * Immutable holder for the two cars that CompareActivity.onCompare posts when a comparison starts.
 */
package com.zaldevan.carapp.business.compare.event;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.compare.data.ComparableCar;

/**
 * 对比的两个列表项
 */
public class ComparePair {
    public final ComparableCar first;

    public final ComparableCar second;

    public ComparePair(@NonNull ComparableCar first, @NonNull ComparableCar second) {
        this.first = first;
        this.second = second;
    }
}
