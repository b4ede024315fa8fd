/*
 * Produces readable text for filter values. Age, mileage, displacement and price ranges get a unit
 * plus a below or above suffix, emission codes map to string resources, and the business level key
 * maps to its label. The lookup tables are filled once in the static initializer through
 * DisplayUtils, so string resources must be readable when the class first loads. formatValue
 * returns null whenever no rule applies.
 */
package com.zaldevan.carapp.business.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 筛选文本的格式化.
 * <p>
 * 该类将对收录的Filter进行优化显示，将特定格式的Filter值转换为中文显示.
 */
public class FilterTextFormatter {

    public static final String DEFAULT_UPPER_BOUND_PRICE = "1000";
    /**
     * formatRange compares bounds as text, not numbers, so a displacement value only matches the
     * decimal form: "1000.0" matches but "1000" does not.
     */
    public static final String DEFAULT_UPPER_BOUND_DECIMAL = "1000.0";
    public static final String DEFAULT_LOWER_BOUND = "0";
    public static final String DEFAULT_UPPER_BOUND = "1000";
    public static final int DEFAULT_UPPER_BOUND_INT = 1000;

    public static final String DEFAULT_UPPER_BOUND_MILEAGE = "1000";
    private static final String BELOW_SUFFIX = "以下";
    private static final String ABOVE_SUFFIX = "以上";

    private static final String DEFAULT_LOWER_BOUND_AGE = "0";
    private static final String DEFAULT_LOWER_BOUND_MILEAGE = "0";
    private static final String DEFAULT_LOWER_BOUND_DECIMAL = "0.0";

    private static final String BUSINESS_LEVEL_KEY = "business";
    /**
     * Resolved at class load, together with the emission labels below.
     */
    private static final String BUSINESS_LEVEL_LABEL =
            DisplayUtils.getString(R.string.list_filter_level_business);

    private static final Map<FilterType, FilterRange> RANGE_FORMATS =
            new HashMap<>();

    private static final Map<String, String> EMISSION_LABELS = new HashMap<>();
    static {
        // Each entry pairs the type with its lower and upper default text and its unit suffix.
        RANGE_FORMATS.put(FilterType.FILTER_AGE,
                new FilterRange(DEFAULT_LOWER_BOUND_AGE, DEFAULT_UPPER_BOUND, "年"));
        RANGE_FORMATS.put(FilterType.FILTER_MILEAGE,
                new FilterRange(DEFAULT_LOWER_BOUND_MILEAGE, DEFAULT_UPPER_BOUND_MILEAGE, "万公里"));
        RANGE_FORMATS.put(FilterType.FILTER_DISPLACEMENT,
                new FilterRange(DEFAULT_LOWER_BOUND_DECIMAL, DEFAULT_UPPER_BOUND_DECIMAL, "L"));
        RANGE_FORMATS.put(FilterType.FILTER_PRICE,
                new FilterRange(DEFAULT_LOWER_BOUND, DEFAULT_UPPER_BOUND_PRICE, "万"));

        EMISSION_LABELS.put("2", DisplayUtils.getString(R.string.emission2));
        EMISSION_LABELS.put("3", DisplayUtils.getString(R.string.emission3));
        EMISSION_LABELS.put("4", DisplayUtils.getString(R.string.emission4));
        EMISSION_LABELS.put("5", DisplayUtils.getString(R.string.emission5));
    }

    /**
     * Bounds are kept as strings because formatRange checks them with TextUtils.equals.
     */
    private static class FilterRange {
        private final String minDefault;
        private final String maxDefault;
        private final String unit;

        public FilterRange(String minDefault, String maxDefault, String unit) {
            this.minDefault = minDefault;
            this.maxDefault = maxDefault;
            this.unit = unit;
        }
    }

    public static boolean hasRangeFormat(@NonNull FilterType type) {
        return RANGE_FORMATS.containsKey(type);
    }

    /**
     * 返回指定格式的文本.
     * <p>
     * 车龄、里程、排量、价格对应的范围文本：下限为默认最小值时输出“上限+单位+以下”，
     * 上限为默认最大值时输出“下限+单位+以上”，其余情况输出“原值+单位”.<p>
     * 排放对应的文本转换为排放标准的显示标签.<p>
     * 级别为business时转换为对应的显示标签.<p>
     * @param type 文本的类型
     * @param value 文本的原始值
     * @return 特定格式的文本，无法转换时为null
     */
    @Nullable
    public static String formatValue(@Nullable FilterType type,
                               String value) {
        // HashMap.containsKey(null) is false, so a null type skips every branch and returns null.
        if (RANGE_FORMATS.containsKey(type)) {   // format values in a range.
            // Range type, AGE, MILEAGE, DISPLACEMENT, PRICE
            FilterRange filterRange = RANGE_FORMATS.get(type);
            return formatRange(value,
                    filterRange.minDefault, filterRange.maxDefault, filterRange.unit);
        } else if (type == FilterType.FILTER_EMISSION) {
            // Codes other than "2" to "5" return null.
            return EMISSION_LABELS.get(value);
        } else if (type == FilterType.FILTER_LEVEL) {
            // Any other level value falls through to null.
            if (TextUtils.equals(value, BUSINESS_LEVEL_KEY)) {
                return BUSINESS_LEVEL_LABEL;
            }
        }

        return null;
    }

    @Nullable
    private static String formatRange(
            @NonNull String valueString,
            @NonNull String minDefault, @NonNull String maxDefault, @NonNull String deltaString) {
        // A value without "-", such as "5", is not a range and returns null.
        if (!valueString.contains(FilterParser.RANGE_SEPARATOR)) {
            return null;
        }

        String[] values = valueString.split(FilterParser.RANGE_SEPARATOR);
        // "1-2-3" splits into three parts and returns null; "5-" splits into one part, because the
        // trailing empty part is dropped, and also returns null.
        if (values.length != 2) {
            return null;
        }

        String firstValue = values[0];
        String secondValue = values[1];
        // The lower-bound check wins. Price examples: "0-10" gives "10万以下", "10-1000" gives
        // "10万以上", "5-10" gives "5-10万", and "0-1000" gives "1000万以下".
        if (TextUtils.equals(firstValue, minDefault)) {
            return secondValue + deltaString + BELOW_SUFFIX;
        } else if (TextUtils.equals(secondValue, maxDefault)) {
            return firstValue + deltaString + ABOVE_SUFFIX;
        }

        return valueString + deltaString;
    }

}
