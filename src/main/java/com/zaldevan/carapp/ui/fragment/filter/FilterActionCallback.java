/*
 * Contract through which filter views read and change the current Filter. Through it a view clears
 * a type, selects a value, attaches info to a value, asks whether a value is selected, and fetches
 * the Filter itself. CheckedFilterBinder drives its option views only through these calls.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;

/**
 * 过滤器接口
 */
public interface FilterActionCallback {

    void onFilterLoaded(Filter filter);

    void onFilterCleared(@NonNull Filter.FilterType type);

    void onFilterValueSelected(@NonNull Filter.FilterType type, @NonNull String value);

    void onFilterInfoSet(@NonNull Filter.FilterType type, @NonNull String value,
                         @NonNull FilterInfo info);

    boolean isFilterValueSelected(@NonNull Filter.FilterType type, @NonNull String value);

    @NonNull
    Filter getFilter();

}
