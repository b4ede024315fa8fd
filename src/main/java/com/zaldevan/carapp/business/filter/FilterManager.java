/*
 * Holds the app-wide filter state for the used-car list as one composite Filter. Its add, remove,
 * query and count operations delegate to that composite after rejecting null types and empty
 * values. updateCityFilter rebuilds the city filter from LocationUtil's selected cities and hands
 * it to the composite; reloadFilters and commitFilters both call it first. commitFilters then
 * passes the composite to SearchFilterManager for saving, points SearchFilterCache at the chosen
 * city and posts a FilterStub event. The saved-record accessors read through the same
 * SearchFilterManager, which may itself replace the composite through setFilter when it applies a
 * stored record.
 */
package com.zaldevan.carapp.business.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 二手车列表的筛选管理器.
 * <p>
 * 该单例类维护二手车的筛选，并添加和更新二手车筛选中的筛选信息.
 */
public class FilterManager {

    // all filter types
    public static final FilterType[] ALL_TYPES = {
            // user location
            FilterType.FILTER_CITY,
            FilterType.FILTER_SEARCH_KEY,
            FilterType.FILTER_LEVEL,
            FilterType.FILTER_BRAND,
            FilterType.FILTER_CAR_SERIES,
            FilterType.FILTER_PRICE,
            FilterType.FILTER_AGE,
            FilterType.FILTER_MILEAGE,
            // car attrs
            FilterType.FILTER_GEARBOX,
            FilterType.FILTER_DISPLACEMENT,
            FilterType.FILTER_EMISSION,
            FilterType.FILTER_COLOR,
            FilterType.FILTER_SPECIAL_TAGS,
            FilterType.FILTER_BRAND_COUNTRY,
            FilterType.FILTER_FUEL_TYPE,
            FilterType.FILTER_DRIVE,
            FilterType.FILTER_CAR_LOAD,
            FilterType.FILTER_STAR_CONFIG,
    };

    // filter with user interaction
    private Filter filter = new FilterComposer();
    /**
     * Owns the persisted record and the last fetched car count returned by hasSavedRecord,
     * getSavedFilterInfos and getSavedListCarNum.
     */
    private final SearchFilterManager searchFilterManager = new SearchFilterManager();
    /**
     * Resolved once, when the singleton is built; persistCity falls back to it when the city
     * selection is not a single usable value.
     */
    private String defaultCity =
            DisplayUtils.getString(R.string.city_default_all);

    /**
     * Holder,通过{@link InstanceHolder#INSTANCE}实例化FilterManager.
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the manager on the first getInstance call, not when
         * FilterManager itself is loaded.
         */
        private static final FilterManager INSTANCE = new FilterManager();
    }

    public static FilterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FilterManager() {
    }

    /**
     * load the history filters from saved file.
     */
    public void reloadFilters() {
        updateCityFilter();
        // A stored record, once applied, calls setFilter and commitFilters on this same singleton,
        // so the composite may be replaced as a result.
        searchFilterManager.loadFromStore();
    }

    /**
     * Committing the selected filters: refreshes the city filter, saves the record,
     * updates the city cache and posts an event.
     */
    public void commitFilters() {
        updateCityFilter();
        // updateCityFilter runs first so persistCity, which comes after saving, reads the freshly
        // rebuilt city filter.
        searchFilterManager.saveFilters(filter);
        persistCity();
        EventDispatcher.post(new FilterStub());
    }

    /**
     * update the city filter.
     */
    public void updateCityFilter() {
        // Each selected city becomes one value whose FilterInfo carries the city string; the
        // result goes to the composite's replaceFilter rather than through addValue.
        Set<String> cities = LocationUtil.getSelectCarCitiesOrDefault();
        Filter cityFilter = new MultiValueFilter(FilterType.FILTER_CITY);
        for (String city : cities) {
            cityFilter.addValue(FilterType.FILTER_CITY, city, new FilterInfo(city));
        }
        replaceFilter(cityFilter);
    }

    /**
     * refresh the filter cache for city.
     */
    private void persistCity() {
        Filter filter = getFilterOfType(FilterType.FILTER_CITY);
        // No city selected loads for the current city; exactly one city with an info refreshes for
        // that value; anything else, such as two cities, refreshes for defaultCity.
        if (filter == null || filter.count() == 0) {
            SearchFilterCache.getInstance().loadFiltersForCurrentCity();
        } else if (filter.count() == 1 && filter.getFirstInfo(FilterType.FILTER_CITY) != null) {
            SearchFilterCache.getInstance().
                    refreshFiltersForCity(filter.getFirstInfo(FilterType.FILTER_CITY).filterValue);
        } else {
            SearchFilterCache.getInstance().refreshFiltersForCity(defaultCity);
        }
    }

    /**
     * 返回当前筛选的查询表达式.
     */
    public String getQueryString() {
        return filter.buildExpression();
    }

    /**
     * 向筛选引擎中添加一个筛选条件
     * <p>类型为空或值为空时不做处理</p>
     */
    public void addFilter(@Nullable FilterType type, @Nullable String value,
                          @Nullable FilterInfo filterInfo) {
        // Null type or empty value is ignored silently; filterInfo may be null and is passed on as
        // it is.
        if (type == null || TextUtils.isEmpty(value)) {
            return;
        }
        filter.addValue(type, value, filterInfo);
    }

    public void addFilterInfo(@Nullable FilterInfo filterInfo) {
        if (filterInfo != null) {
            // The type comes from the info's own type string, so an unknown string adds the value
            // under FILTER_NONE; unlike addFilter, there is no empty-value check.
            FilterType type = FilterParser.typeOf(filterInfo.filterType);
            filter.addValue(type, filterInfo.filterValue, filterInfo);
        }
    }


    public void removeFilterValue(@Nullable FilterType type, @Nullable String value) {
        if (type == null || TextUtils.isEmpty(value)) {
            return;
        }
        filter.removeValue(type, value);
    }

    public void removeFilterType(@Nullable FilterType type) {
        if (type != null) {
            filter.removeType(type);
        }
    }

    public boolean hasFilterValue(@Nullable FilterType type, @Nullable String value) {
        if (type != null && !TextUtils.isEmpty(value)) {
            return filter.hasValue(type, value);
        } else {
            return false;
        }
    }

    public boolean hasFilterType(@Nullable FilterType type) {
        return type != null && filter.hasType(type);
    }

    @Nullable
    public Filter getFilterOfType(@Nullable FilterType type) {
        return type == null ? null : filter.getFilter(type);
    }

    @NonNull
    public Filter getFilterComposer() {
        // Returns the live composite, not a copy, so changes made through it change this manager's
        // state; copyFilter gives a snapshot.
        return this.filter;
    }

    @NonNull
    public Filter copyFilter() {
        try {
            return (Filter) this.filter.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, callers get an empty composite instead of an exception.
            return new FilterComposer();
        }
    }

    /**
     * Count of the current filter.
     */
    public int getFilterCount() {
        return this.filter.count();
    }

    /**
     * Sum of the counts of all filter types.
     */
    public int getTotalCount() {
        int total = 0;
        // Sums per listed type instead of calling filter.count(), so values under types outside
        // ALL_TYPES are left out and the two counts can differ.
        for (FilterType type : ALL_TYPES) {
            total += countOfType(type);
        }
        return total;
    }

    /**
     * Count of the selected values of the given type, 0 if none.
     */
    public int countOfType(@Nullable FilterType type) {
        if (type == null) {
            return 0;
        }
        Filter filter = this.filter.getFilter(type);
        return filter != null ? filter.count() : 0;
    }

    public void setFilter(@NonNull Filter filter) {
        // Replaces the composite outright; references obtained earlier from getFilterComposer
        // still point at the old object.
        this.filter = filter;
    }

    @Nullable
    public FilterInfo getFilterInfo(@Nullable FilterType type) {
        // Unlike the other lookups, a null type is passed straight to the composite.
        return this.filter.getFirstInfo(type);
    }

    @Nullable
    public Map<String, FilterInfo> getFilterInfos(@Nullable FilterType type) {
        if (type == null) {
            return null;
        }
        return this.filter.getInfoMap(type);
    }

    @NonNull
    public Map<String, String> getValueMap() {
        return this.filter.getValueMap();
    }

    public void replaceFilter(@Nullable Filter filter) {
        if (filter != null) {
            this.filter.replaceFilter(filter);
        }
    }

    public void clearFilter() {
        this.filter.clear();
    }

    public boolean hasSavedRecord() {
        return searchFilterManager.hasSavedFilters();
    }

    @NonNull
    public List<FilterInfo> getSavedFilterInfos() {
        List<FilterInfo> filterInfos = searchFilterManager.getSavedFilters();
        return filterInfos == null ? new ArrayList<FilterInfo>() : filterInfos;
    }

    public int getSavedListCarNum() {
        return searchFilterManager.getListCarNum();
    }


    /**
     * A type is full when its values account for every selection; it is wrapped in a one-element
     * list for isAllTypesMatched.
     */
    public boolean isFilterTypeFull(@Nullable FilterType type) {
        if (type == null) {
            return false;
        }

        List<FilterType> types = new ArrayList<>();
        types.add(type);

        return isAllTypesMatched(types);
    }

    /**
     * True when the given types hold all selected values. Example: one city and two brands give a
     * total of 3, so [BRAND] sums 2 and returns false, while [CITY, BRAND] sums 3 and returns
     * true. A null or empty list sums 0, so it is true only when nothing is selected; a repeated
     * type is counted twice.
     */
    public boolean isAllTypesMatched(@Nullable List<FilterType> types) {
        int selectedCount = 0;
        if (!CollectionUtils.isEmpty(types)) {
            for (FilterType type : types) {
                if (hasFilterType(type)) {
                    selectedCount += countOfType(type);
                }
            }
        }
        // 根据给定类型的已选数是否等于全部已选数来判断
        return getTotalCount() == selectedCount;
    }

}
