/*
 * Immutable value object for one similar-series entry: name, count and filter are fixed in the
 * constructor and only read back through getters.
 */
package com.zaldevan.carapp.business.buylist.model;

import com.zaldevan.carapp.business.filter.Filter;

/**
 * 相似车系中的一项: 车系名, 车源数量, 点击后应用的品牌加车系筛选.
 */
public class SimilarSeriesItem {
    private final String name;
    private final int count;
    /**
     * Held by reference, so any change made to this Filter elsewhere shows through getFilter.
     */
    private final Filter filter;

    public SimilarSeriesItem(String name, int count, Filter filter) {
        this.name = name;
        this.count = count;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Filter getFilter() {
        return filter;
    }
}
