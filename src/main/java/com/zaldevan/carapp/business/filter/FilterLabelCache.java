/*
 * Keeps, per filter type, a map from raw filter value to display label, built from the search
 * filter models that SearchFilterCache currently holds. The single instance registers with
 * EventDispatcher and loads once when it is built. After that it rebuilds the whole map whenever a
 * FilterChangedEvent arrives. getDisplayText looks a value up in that map; when nothing is cached,
 * it appends a unit for price, age, mileage and displacement, or returns the value unchanged.
 */
package com.zaldevan.carapp.business.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.data.list.FilterChangedEvent;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护 FilterType 到 FilterValue 显示标签的映射.
 * <p>
 * 该类采用单例模式，并且订阅FilterChangedEvent。每当收到 FilterChangedEvent 事件时，
 * {@link #labelsByType} 将重新加载。
 */
public class FilterLabelCache {

    /**
     * Eagerly created, so the constructor's event registration and first read of SearchFilterCache
     * happen when this class is initialized.
     */
    private static final FilterLabelCache INSTANCE = new FilterLabelCache();

    /**
     * {@link #labelsByType} : FilterType -> FilterValue -> FilterLabel 的映射.
     * FilterLabel 是 FilterValue 对应的显示标签.
     */
    @NonNull
    private final Map<FilterType, Map<String, String>> labelsByType =
            new ConcurrentHashMap<>();

    private FilterLabelCache() {
        // Registration is what lets onEventMainThread receive FilterChangedEvent; without it the
        // labels would stay as first loaded.
        EventDispatcher.register(this);
        reload();
    }

    public static FilterLabelCache getInstance() {
        return INSTANCE;
    }

    /**
     * 重新加载.
     */
    private void reload() {
        List<SearchFilterModel> filters =
                SearchFilterCache.getInstance().getFilters();
        // Cleared before the empty check, so a null or empty filter list leaves the cache empty
        // instead of keeping stale labels.
        labelsByType.clear();

        if (CollectionUtils.isEmpty(filters)) {
            return;
        }

        // build data
        /**
         * 如果 filters不为空，将其中的数据缓存至 labelsByType
         */
        for (SearchFilterModel filter : filters) {
            String label = filter.getName();
            String value = filter.getValue();
            FilterType type = FilterParser.typeOf(filter.getFilterName());
            // Names that typeOf does not recognise become FILTER_NONE and are skipped, as are
            // composer entries; getDisplayText returns raw values for both types anyway.
            if (type == FilterType.FILTER_NONE || type == FilterType.FILTER_COMPOSER) {
                continue;
            }

            // Inner maps are created lazily per type; a later model with the same type and value
            // overwrites the earlier label.
            Map<String, String> labels = labelsByType.get(type);
            if (labels == null) {
                labels = new HashMap<>();
                labelsByType.put(type, labels);
            }

            labels.put(value, label);
        }
    }

    /**
     * The event's content is not used because reload re-reads everything from SearchFilterCache.
     */
    public void onEventMainThread(FilterChangedEvent ignored) {
        reload();
    }

    /**
     * 获取FilterValue对应的显示标签.
     * <p>
     * 先在FilterLabelCache的缓存中查找该FilterValue对应的显示标签，如果没有找到，
     * 则根据其FilterType对其进行特定的处理.
     *
     * @param type       过滤器类型
     * @param filterValue 过滤器对应的值
     * @return 该过滤器value在筛选页面对应的显示标签.
     */
    @NonNull
    public String getDisplayText(@Nullable FilterType type, String filterValue) {
        // Null, FILTER_NONE and FILTER_COMPOSER never get a label or unit; the value comes back
        // exactly as passed.
        if (type == null ||
                type == FilterType.FILTER_NONE ||
                type == FilterType.FILTER_COMPOSER) {
            return filterValue;
        }

        Map<String, String> labels = labelsByType.get(type);
        // Cached labels take priority over the unit suffixes below.
        if (!CollectionUtils.isEmpty(labels) &&
                labels.containsKey(filterValue)) {
            return labels.get(filterValue);
        }

        // special process
        switch (type) {
            // Example: an uncached FILTER_PRICE value "5-10" returns "5-10万", and a mileage value
            // "3" returns "3万公里".
            case FILTER_PRICE:
                return filterValue + "万";
            case FILTER_AGE:
                return filterValue + "年";
            case FILTER_MILEAGE:
                return filterValue + "万公里";
            case FILTER_DISPLACEMENT:
                return filterValue + "L";
            default:
                break;
        }

        return filterValue;
    }

}
