/*
 * Turns a map of filter name to raw value into readable labels. The constructor reads every
 * SearchFilterModel and HomeHotTag row into a two-level lookup of filter name, then value, then
 * label. getFilterValues walks the known filter types and, for each key present, picks range
 * formatting, a direct lookup, the raw value, comma splitting or price formatting. The lookup is
 * built once, so database changes after construction appear only in a new mapper.
 */
package com.zaldevan.carapp.ui;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.business.filter.FilterTextFormatter;
import com.zaldevan.carapp.home.hotTag.HomeHotTag;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterTagMapper {

    /**
     * The outer key is the filter name. The inner key is the raw value (for brand, the name) and
     * the inner value is the label shown to users.
     */
    private final HashMap<String, HashMap<String, String>> filterMap = new HashMap<>();

    public FilterTagMapper() {
        buildFilterMap();
    }

    /**
     * 使用树形结构hashMap存储数据库中可使用的过滤条件数据
     */
    private void buildFilterMap() {
        // Clearing first lets a rebuild start empty. Both queries run synchronously on the calling
        // thread.
        filterMap.clear();
        List<SearchFilterModel> searchFilterModels =
                new Select().from(SearchFilterModel.class).execute();

        if (searchFilterModels != null && searchFilterModels.size() > 0) {
            for (SearchFilterModel searchFilterModel : searchFilterModels) {
                // Rows with a null or blank value are dropped, even for brand, whose key comes
                // from the name.
                if (searchFilterModel.getValue() == null
                        || searchFilterModel.getValue().trim().length() == 0) {
                    continue;
                }
                // 获取某一个过滤条件的key和value映射
                HashMap<String, String> unitFilterMap;
                // An existing inner map is reused so rows sharing a filter name accumulate. For
                // example, rows (f, "1", "A") and (f, "2", "B") give f → {"1": "A", "2": "B"}.
                if (filterMap.get(searchFilterModel.getFilterName()) == null) {
                    unitFilterMap = new HashMap<>();
                } else {
                    unitFilterMap = filterMap.get(searchFilterModel
                            .getFilterName());
                }

                // 筛选条件是"品牌"的话，key,value都存放name值
                if (searchFilterModel.getFilterName().equals(
                        "brand")) {
                    unitFilterMap.put(searchFilterModel.getName(),
                            searchFilterModel.getName());
                } else {
                    unitFilterMap.put(searchFilterModel.getValue(),
                            searchFilterModel.getName());
                }
                filterMap.put(searchFilterModel.getFilterName(), unitFilterMap);
            }
        }

        // 加载首页热门标签中的过滤条件
        List<HomeHotTag> homeHotTagModels =
                new Select().from(HomeHotTag.class).execute();
        if (homeHotTagModels != null && homeHotTagModels.size() > 0) {
            for (HomeHotTag homeHotTagModel : homeHotTagModels) {
                Map<String, String> tagFilter = homeHotTagModel.getFilter();
                String tagName = homeHotTagModel.getName();

                // Tags with no name or an empty filter add nothing.
                if (TextUtils.isEmpty(tagName) || tagFilter == null
                        || tagFilter.size() <= 0) {
                    continue;
                }
                // 存储首页的filter映射
                for (String filterName : tagFilter.keySet()) {
                    String tagValue = tagFilter.get(filterName);
                    if (filterMap.get(filterName) == null) {
                        HashMap<String, String> unitFilterMap =
                                new HashMap<>();
                        unitFilterMap.put(tagValue, tagName);
                        filterMap.put(filterName, unitFilterMap);
                    } else {
                        filterMap.get(filterName).put(tagValue, tagName);
                    }
                }
            }
        }

    }

    /**
     * 根据filterMap过滤条件获取直观显示给用户的字符串列表
     *
     * @param filter 过滤条件map ，<过滤条件名,过滤条件值>
     * @return 直观显示
     */
    public List<String> getFilterValues(Map<String, String> filter) {

        // Output order follows FilterManager.ALL_TYPES, not the input map. Keys outside ALL_TYPES
        // are ignored, and null or empty input gives an empty list.
        List<String> filterValueList = new ArrayList<>();
        if (null != filter && filter.size() > 0) {

            for (Filter.FilterType singleFilterType : FilterManager.ALL_TYPES) {
                String filterType = singleFilterType.toString();
                if (filter.containsKey(filterType)) {
                    // 获取到过滤条件
                    String filterValue = filter.get(filterType);

                    // Branches are tried in order and only the first match adds labels. With f →
                    // {"1": "A"}, input f="1" adds "A". Input f="1,2" misses the whole-value
                    // lookup and adds nothing unless f fits a later branch.
                    if (FilterTextFormatter.hasRangeFormat(singleFilterType)) {
                        // 范围格式的过滤条件
                        filterValueList.addAll(getFilterOptions(filterType, filterValue).values());
                    } else if (filterMap.get(filterType) != null
                            && filterMap.get(filterType).get(filterValue) != null) {
                        // 对应取值条件
                        filterValueList.add(filterMap.get(filterType).get(filterValue));
                    } else if (filterType.equals("wd")
                            || filterType.equals("car_series")
                            || filterType.equals("brand")) {
                        // 直接显示取值
                        if (!TextUtils.isEmpty(filterValue)) {
                            // The raw value is shown as-is, and empty values are skipped.
                            filterValueList.add(filterValue);
                        }
                    } else if (Arrays.asList(SearchFilterModel.MORE_KEYS).contains(filterType)
                            || "city".equals(filterType)) {
                        // 更多+城市的里有多个选项（用逗号分隔），需要一个个分开考虑
                        filterValueList.addAll(getFilterOptions(filterType, filterValue).values());
                    } else if ("price".equals(filterType)) {
                        // Price is formatted as one whole value and is never split on commas.
                        filterValueList.add(FilterTextFormatter
                                .formatValue(Filter.FilterType.FILTER_PRICE, filterValue));
                    }
                }
            }
        }
        return filterValueList;
    }

    /**
     * 按逗号分割过滤条件取值，如果最终得到的结果为空，使用取值作为返回值。
     */
    private Map<String, String> getFilterOptions(String filterType, String filterValue) {

        // The result maps each raw sub-value to its label and requires a non-null filterValue.
        // Because it is a HashMap, callers get labels in no fixed order, and duplicate sub-values
        // collapse into one.
        Map<String, String> options = new HashMap<>();
        HashMap<String, String> optionOfFilter = filterMap.get(filterType);
        // special_tags 为单个取值时按位匹配
        if ("special_tags".equals(filterType) && !filterValue.contains(",")) {
            // A single special_tags value is a bit set, and each positive numeric key sharing a
            // bit with it is selected. For value 6 with keys "2", "4" and "8": 6&2=2 and 6&4=4
            // select "2" and "4", while 6&8=0 skips "8". A non-positive value or a missing lookup
            // returns empty.
            int value = FormatUtils.parseInt(filterValue);
            if (value <= 0 || optionOfFilter == null || optionOfFilter.size() <= 0) {
                return options;
            }
            for (String key : optionOfFilter.keySet()) {
                int subValue = FormatUtils.parseInt(key);
                if (subValue > 0 && ((value & subValue) > 0)) {
                    options.put(key, optionOfFilter.get(key));
                }
            }
        } else {
            // split drops trailing empty strings, so only a value made solely of commas, such as
            // ",,", yields no parts.
            String[] subFilterValues = filterValue.split(",");
            if (subFilterValues.length == 0) {
                return options;
            }
            // 遍历获取每个filterValue对应的直观显示
            for (String subFilterValue : subFilterValues) {
                // Each part takes the first non-empty label from FilterTextFormatter, then the
                // lookup, then falls back to the part itself.
                String filterOptionStr = FilterTextFormatter.formatValue(
                        FilterParser.typeOf(filterType), subFilterValue);
                // 格式化后获取到值作为返回结果
                if (!TextUtils.isEmpty(filterOptionStr)) {
                    options.put(subFilterValue, filterOptionStr);
                } else if (optionOfFilter != null && !TextUtils.isEmpty(optionOfFilter.get(subFilterValue))) {
                    options.put(subFilterValue, optionOfFilter.get(subFilterValue));
                } else {
                    options.put(subFilterValue, subFilterValue);
                }
            }
        }
        return options;
    }
}
