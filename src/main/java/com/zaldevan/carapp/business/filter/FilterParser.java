/*
 * Converts between filter type names and FilterType constants, and splits raw filter strings into
 * parts. A static table maps each constant's toString text to the constant, so typeOf falls back
 * to FILTER_NONE for any unknown name. fromMap builds a composite filter from name/value pairs:
 * replaceable types get one value, and other types get one value per comma-separated item. Each
 * value is labelled through FilterLabelCache.
 */
package com.zaldevan.carapp.business.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.business.filter.Filter.FilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

// 筛选解析器：筛选类型名与筛选类型、筛选值之间的转换。
public class FilterParser {

    public static final String RANGE_SEPARATOR = "-";
    public static final String LOG_TAG = "RRC_FILTER";

    private static final Map<String, FilterType> typeByName =
            new HashMap<>();

    static {
        FilterType[] types = FilterType.values();
        for (FilterType type : types) {
            // Keys are toString results, so names passed to typeOf must match that text.
            typeByName.put(type.toString(), type);
        }
    }

    public static FilterType typeOf(String type) {
        return typeByName.containsKey(type) ?
                typeByName.get(type) : FilterType.FILTER_NONE;
    }

    /**
     * 将以逗号分隔的值拆分为列表，空字符串返回空列表.
     */
    @NonNull
    public static List<String> splitValues(String string) {
        List<String> result = new ArrayList<>();

        if (!TextUtils.isEmpty(string)) {
            // String.split drops trailing empty parts but keeps inner ones, and nothing is
            // trimmed: "a,,b" gives ["a","","b"], while "a,b," gives ["a","b"].
            String[] strings = string.split(",");
            for (String str : strings) {
                result.add(str);
            }

        }

        return result;
    }

    /**
     * 将以"-"分隔的范围解析为起止两个浮点数，无法解析时返回null.
     */
    @Nullable
    public static float[] parseRange(String string) {
        float[] ranges = null;

        // The argument must be non-null. Example: "5-10" gives {5.0, 10.0}; "5-" splits to one
        // part and returns null; "x-1" fails parsing and returns null; "1-2-3" uses only the first
        // two parts and gives {1.0, 2.0}.
        String[] rangeStrings = string.split(RANGE_SEPARATOR);
        if (rangeStrings.length >= 2) {
            try {
                float start = Float.valueOf(rangeStrings[0]);
                float end = Float.valueOf(rangeStrings[1]);
                ranges = new float[] {start, end};
            } catch (NumberFormatException e) {
                ranges = null;
            }
        }

        return ranges;
    }

    @Nullable
    public static String valueOf(Filter filter, FilterType type) {
        // Only the first info of the type is read; null when the filter has none.
        FilterInfo info = filter.getFirstInfo(type);
        return info != null ? info.filterValue : null;
    }

    @NonNull
    public static Filter fromMap(@NonNull Map<String, String> values) {
        Filter filter = new FilterComposer();

        Set<Entry<String, String>> entrySet = values.entrySet();
        for (Entry<String, String> entry : entrySet) {
            String typeString = entry.getKey();
            String valueString = entry.getValue();
            FilterType type = FilterParser.typeOf(typeString);
            // The first call here also creates FilterLabelCache, which registers it for events and
            // loads its labels.
            FilterLabelCache cache = FilterLabelCache.getInstance();

            //在此处，进行筛选信息的格式化
            if (type.replaceable) { // single value
                filter.addValue(type, valueString,
                        new FilterInfo(cache.getDisplayText(type, valueString)));
            } else {                // comma separated values
                List<String> valueList = splitValues(valueString);
                if (!valueList.isEmpty()) {
                    for (String val : valueList) {
                        filter.addValue(type, val,
                                new FilterInfo(cache.getDisplayText(type, val)));
                    }
                }
            }
        }

        return filter;
    }

}
