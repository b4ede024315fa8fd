/*
 * Turns a route URI's query into list filters. Each filter key is paired with a matching key
 * ending in _desc, and their comma-separated lists are zipped into value and description pairs.
 * The pairs are gathered per filter type, added to a fresh FilterComposer, and that composer then
 * replaces and commits FilterManager's filter. Parameters with an empty key or value, and keys
 * that parse to no filter type or to the composer type, are skipped.
 */
package com.zaldevan.carapp.carlistpage.router;

import android.text.TextUtils;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表条件跳转
 */
public class RouteToListHelper {

    private static final String SEPARATOR = ",";
    private static final String DESC_SUFFIX = "_desc";


    /**
     * Raw comma-split lists for one filter type: values from the plain key and descValues from the
     * _desc key; either stays null if its key is absent.
     */
    private static class FilterValues {
        String[] values;
        String[] descValues;
    }

    /**
     * 将uri中的参数转换为列表条件进行展示
     * @return uri有效且带有参数时返回true, 否则返回false.
     */
    public static boolean routeToList(CustomURI uri) {
        LogUtil.logValue("ZaldevanLog_route", "Route to list page: " + uri.toString());
        if (!uri.isValid()) {
            return false;
        }
        final FilterComposer composer = new FilterComposer();
        // 从URI中获取条件
        final Map<String, String> queryMap = UriUtil.parseUriQuery(uri);
        if (queryMap.isEmpty()) {
            return false;
        }
        String key;
        String value;
        boolean isDescParam;
        final Map<Filter.FilterType, FilterValues> filterTypeValuesMap = new HashMap<>();
        // 遍历条件, 并组装成Filter
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            LogUtil.logValue("ZaldevanLog_route", "Get filter: " + key + " " + value);
            // Example: brand_desc is cut to brand, so both keys land in the same FilterValues
            // entry.
            isDescParam = key.endsWith(DESC_SUFFIX);
            if (isDescParam) {
                key = key.substring(0, key.length() - DESC_SUFFIX.length());
            }
            final Filter.FilterType filterType = FilterParser.typeOf(key);
            if (filterType == Filter.FilterType.FILTER_NONE
                    || filterType == Filter.FilterType.FILTER_COMPOSER) {
                continue;
            }
            FilterValues filterValues = filterTypeValuesMap.get(filterType);
            if (filterValues == null) {
                filterValues = new FilterValues();
                filterTypeValuesMap.put(filterType, filterValues);
            }
            if (isDescParam) {
                filterValues.descValues = value.split(SEPARATOR);
            } else {
                filterValues.values = value.split(SEPARATOR);
            }
        }
        // 如果所有参数都取到
        for (Map.Entry<Filter.FilterType, FilterValues> entry : filterTypeValuesMap.entrySet()) {
            final Filter.FilterType filterType = entry.getKey();
            final FilterValues filterValues = entry.getValue();
            final String[] values = filterValues.values;
            final String[] descValues = filterValues.descValues;
            // Types missing either half are skipped entirely.
            if (values == null || descValues == null) {
                continue;
            }
            // Pairs are matched by index up to the shorter list: brand=1,2,3 with brand_desc=A,B
            // adds (1,A) and (2,B) and drops 3.
            final int numberOfValues = Math.min(values.length, descValues.length);
            for (int i = 0; i < numberOfValues; i++) {
                final String value1 = values[i];
                final String descValue = descValues[i];
                composer.addValue(filterType, value1, new FilterInfo(descValue));
            }
        }
        // 有条件则更新list页
        if (!filterTypeValuesMap.isEmpty()) {
            // Runs whenever any recognised type was seen, even if none had both halves; in that
            // case the committed composer holds no values.
            FilterManager.getInstance().setFilter(composer);
            FilterManager.getInstance().commitFilters();
        }
        // True for any valid URI with a non-empty query, whether or not a filter was applied.
        return true;
    }
}
