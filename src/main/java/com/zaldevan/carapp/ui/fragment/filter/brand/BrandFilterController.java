/*
 * Holds a working filter while the user picks a brand and car series, then hands it back to the
 * shared FilterManager. reloadFilter takes a copy from FilterManager, the set and clear methods
 * edit the held filter, and applyFilter publishes it. The two describe methods read the held
 * filter back for display.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;

import java.util.Map;

/**
 * 品牌列表筛选逻辑
 */
public class BrandFilterController {

    /**
     * Starts as an empty FilterComposer, so the setters and getters work even before reloadFilter
     * is called.
     */
    @NonNull
    Filter filter = new FilterComposer();

    public void reloadFilter() {
        filter = FilterManager.getInstance().copyFilter();
    }

    public void applyFilter() {
        // Choosing a brand or series drops any search keyword from the filter before it is
        // published.
        if (filter.hasType(Filter.FilterType.FILTER_BRAND) ||
                filter.hasType(Filter.FilterType.FILTER_CAR_SERIES)) {
            filter.removeType(Filter.FilterType.FILTER_SEARCH_KEY);
        }
        FilterManager.getInstance().setFilter(filter);
    }

    public void clearBrand() {
        filter.removeType(Filter.FilterType.FILTER_BRAND);
    }

    public void setBrand(String brand) {
        filter.addValue(Filter.FilterType.FILTER_BRAND, brand, new FilterInfo(brand));
    }

    public void clearSeries() {
        filter.removeType(Filter.FilterType.FILTER_CAR_SERIES);
    }

    public void setSeries(String series) {
        filter.addValue(Filter.FilterType.FILTER_CAR_SERIES, series, new FilterInfo(series));
    }

    @Nullable
    public String getSeriesDesc() {
        Map<String, FilterInfo> infoMap = filter.getInfoMap(Filter.FilterType.FILTER_CAR_SERIES);
        if (infoMap == null || infoMap.isEmpty()) {
            return null;
        }
        // When several values are stored, only the first entry's description is returned, and the
        // map's iteration order decides which one that is.
        return infoMap.values().iterator().next().filterDesc;
    }

    @Nullable
    public String getBrandDesc() {
        Map<String, FilterInfo> infoMap = filter.getInfoMap(Filter.FilterType.FILTER_BRAND);
        if (infoMap == null || infoMap.isEmpty()) {
            return null;
        }
        return infoMap.values().iterator().next().filterDesc;
    }
}
