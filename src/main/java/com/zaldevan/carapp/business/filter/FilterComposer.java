/*
 * Composite filter holding at most one sub-filter per FilterType and delegating each typed query
 * to the sub-filter of that type. addValue creates a MultiValueFilter on demand, and removeValue
 * drops a sub-filter once it is empty. Mutations made through the composer set stale, so
 * getValueMap rebuilds its merged key-to-value map from the sub-filters' maps only after a change.
 * buildExpression joins the non-empty sub-expressions with the logic operator. clone deep-copies
 * the sub-filters, and parceling writes them as an array and restores them keyed by their own
 * type.
 */
package com.zaldevan.carapp.business.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.util.LogUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 筛选器混合器，包含用户设定的各个 Filter。本身不存复杂的变量
 * 只存取一些条件和过滤器
 */
public class FilterComposer extends Filter {

    /**
     * Keyed by each sub-filter's own type, which replaceFilter and the parcel constructor rely on.
     */
    @NonNull
    protected Map<FilterType, Filter> filters = new HashMap<>();

    public FilterComposer() {
        super(LogicOp.LOGIC_OP_AND, FilterType.FILTER_COMPOSER);
    }

    /**
     * Reads the array written by writeToParcel and keys each restored sub-filter by getType; a
     * null or empty array leaves the composer empty.
     */
    public FilterComposer(Parcel in) {
        super(LogicOp.LOGIC_OP_AND, FilterType.FILTER_COMPOSER);
        Parcelable[] filterArray = in.readParcelableArray(FilterComposer.class.getClassLoader());
        if (filterArray != null && filterArray.length> 0) {
            for (Parcelable param : filterArray) {
                Filter f = (Filter) param;
                filters.put(f.getType(), f);
            }
        }
    }

    @Override
    public boolean hasType(@Nullable FilterType filterType) {
        // True only when a sub-filter of this type exists and holds at least one value.
        return (filterType != null) && filters.containsKey(filterType) && (filters.get(filterType).count() > 0);
    }

    @Override
    public boolean hasValue(@Nullable FilterType filterType, @Nullable String filterValue) {
        boolean hasValue = false;
        if (filterType != null) {
            Filter filter = filters.get(filterType);
            hasValue = (filter != null) && filter.hasValue(filterType, filterValue);
        }
        return hasValue;
    }

    /**
     * Add value to the sub-filter of this type,
     * a MultiValueFilter is created if there is none yet
     */
    @Override
    public void addValue(@Nullable FilterType filterType, @Nullable String filterValue, @Nullable FilterInfo filterInfo) {
        // Calls with a null type, a null info or an empty value are ignored: nothing is created,
        // logged or marked stale.
        if ((filterType != null) && (filterInfo != null) && !TextUtils.isEmpty(filterValue)) {

            Filter filter = filters.get(filterType);
            if (filter == null) {
                // New sub-filters use the AND operator, which MultiValueFilter's one-argument
                // constructor supplies.
                filter = new MultiValueFilter(filterType);
                filters.put(filterType, filter);
            }

            filter.addValue(filterType, filterValue, filterInfo);
            LogUtil.logValue("RRC_FILTER", "Add filter: " + filterType + " " + filterValue);
            stale = true;
        }
    }

    /**
     * Swap old sub-filter with new one
     */
    @Override
    public void replaceFilter(@Nullable Filter filter) {
        if (filter != null) {
            // Any existing sub-filter of the same type is overwritten, whatever its class.
            filters.put(filter.type, filter);
            LogUtil.logValue("RRC_FILTER", "Swap filter: " + filter.type);
            stale = true;
        }
    }

    @Override
    public void removeValue(@Nullable FilterType filterType, @Nullable String filterValue) {
        if (filterType != null) {
            Filter filter = filters.get(filterType);

            if (filter != null) {
                filter.removeValue(filterType, filterValue);
                // Empty sub-filters are removed so that equals, which requires the other composer
                // to hold every type this one holds, does not fail on a leftover empty entry.
                if (filter.count() <= 0) {
                    filters.remove(filterType);
                }

                LogUtil.logValue("RRC_FILTER", "Remove filter: " + filterType + " " + filterValue);
                stale = true;
            }
        }
    }

    @Override
    public void removeType(@Nullable FilterType filterType) {
        if (filterType != null) {
            // Marks stale even if no sub-filter of this type existed.
            filters.remove(filterType);

            LogUtil.logValue("RRC_FILTER", "Remove filter: " + filterType);
            stale = true;
        }
    }

    @Override
    public int count() {
        // Total number of values across all sub-filters; an empty composer returns 0.
        int count = 0;
        for (Filter filter : filters.values()) {
            count += filter.count();
        }
        return count;
    }

    /**
     * Build expression from all filters
     */
    @Override
    public String buildExpression() {
        // Sub-expressions are built at root level, so they are not wrapped in parentheses. With
        // AND, city and brand give "city=a&brand=b", in HashMap iteration order. Only sub-filters
        // after the first get an operator in front. Empty sub-filters are skipped.
        StringBuilder expression = new StringBuilder();
        boolean first = true;
        for (FilterType filtertype : filters.keySet()) {
            Filter filter = filters.get(filtertype);
            if (filter.count() > 0) {
                if (first) {
                    expression.append(filter.toExpression(true));
                    first = false;
                    continue;
                }
                if (logicOp == LogicOp.LOGIC_OP_NOT) {
                    // NOT is joined as "&!"
                    expression.append(LogicOp.LOGIC_OP_AND);
                }
                // With NOT the joint becomes "&!", because the AND symbol is appended just before
                // this.
                expression.append(logicOp.toString());
                expression.append(filter.toExpression(true));
            }
        }
        return expression.toString();
    }

    @Override
    @Nullable
    public Filter getFilter(@Nullable FilterType filterType) {
        // The composer-level getters below return null, or "" for the description getters, when
        // the type is null or has no sub-filter.
        if ((filterType != null) && filters.containsKey(filterType)) {
            return filters.get(filterType);
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public FilterInfo getFilterInfo(@Nullable FilterType filterType, String filterValue) {
        // An empty value returns null without asking the sub-filter.
        if ((filterType != null) && !TextUtils.isEmpty(filterValue) && filters.containsKey(filterType)) {
            return filters.get(filterType).getFilterInfo(filterType, filterValue);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public FilterInfo getFirstInfo(@Nullable FilterType filterType) {
        if ((filterType != null) && filters.containsKey(filterType)) {
            return filters.get(filterType).getFirstInfo(filterType);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public Map<String, FilterInfo> getInfoMap(@Nullable FilterType filterType) {
        if (filterType != null && filters.containsKey(filterType)) {
            return filters.get(filterType).getInfoMap(filterType);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public String getAllDesc(@Nullable FilterType filterType) {
        if (filterType != null && filters.containsKey(filterType)) {
            return filters.get(filterType).getAllDesc(filterType);
        } else {
            return "";
        }
    }

    @NonNull
    @Override
    public String getValueDesc(@Nullable FilterType filterType, String filterValue) {
        if ((filterType != null) && !TextUtils.isEmpty(filterValue) && filters.containsKey(filterType)) {
            return filters.get(filterType).getValueDesc(filterType, filterValue);
        } else {
            return "";
        }
    }

    @Override
    public void clear() {
        filters.clear();
        stale = true;
    }

    /**
     * Deep copy of composer
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies stale and logicOp as they are. Both maps are then replaced, so the
        // copy's sub-filters and cache are independent of this composer.
        FilterComposer result = (FilterComposer) super.clone();
        result.filters = new HashMap<>();
        for (Map.Entry<FilterType, Filter> entry : this.filters.entrySet()) {
            result.filters.put(entry.getKey(), (Filter) entry.getValue().clone());
        }
        result.valueMap = new HashMap<>();
        result.valueMap.putAll(this.valueMap);
        return result;
    }

    @Override
    @NonNull
    public Map<String, String> getValueMap() {
        // The cache is reused until a composer mutation sets stale.
        if (!stale) {
            LogUtil.logValue("RRC_FILTER", "Get filter Map cache");
            return valueMap;
        }

        LogUtil.logValue("RRC_FILTER", "Refresh filter Map cache");
        // Rebuilt by merging each sub-filter's own map; MultiValueFilter contributes one entry
        // named by its type key.
        valueMap.clear();

        for (Filter filter : filters.values()) {
            valueMap.putAll(filter.getValueMap());
        }

        stale = false;
        return valueMap;
    }

    /**
     * Check all filter in this composer are the same with filter in 'other' composer
     */
    @Override
    public boolean equals(Object o) {
        // Composers are equal when their total value counts match and, for every type here, the
        // other holds a sub-filter that equals this one's.
        if (o == this) {
            return true;

        } else if (!(o instanceof FilterComposer)) {
            return false;

        } else {
            FilterComposer other = (FilterComposer) o;

            if (other.count() != this.count()) {
                return false;
            }

            for (FilterType filtertype : this.filters.keySet()) {
                Filter otherSubFilter = other.getFilter(filtertype);

                // Avoid empty pointer
                if (otherSubFilter != null) {
                    if (!otherSubFilter.equals(getFilter(filtertype))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Check single filter in this composer are the same with filter in 'other' composer
     */
    @Override
    public boolean isSameAs(@NonNull Comparator<Filter> comparator, Object o) {
        if (o == this) {
            return true;

        } else if (!(o instanceof FilterComposer)) {
            return false;

        } else {
            FilterComposer other = (FilterComposer) o;

            // Checks every FilterType constant, not just the stored ones, so the comparator
            // receives null on either side for absent types and must handle that.
            for (FilterType filterType : FilterType.values()) {
                Filter otherFilter = other.getFilter(filterType);
                Filter sameFilter = filters.get(filterType);
                if (comparator.compare(sameFilter, otherFilter) != 0) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Make Composer parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the sub-filters are written; logicOp, the cache and stale are not parceled, and the
        // constructor restores AND.
        dest.writeParcelableArray(filters.values().toArray(new Filter[filters.size()]), 0);
    }

    /**
     * Recreates a composer through the Parcel constructor.
     */
    public static final Parcelable.Creator<FilterComposer> CREATOR = new Parcelable.Creator<FilterComposer>() {
        public FilterComposer createFromParcel(Parcel in) {
            return new FilterComposer(in);
        }

        public FilterComposer[] newArray(int size) {
            return new FilterComposer[size];
        }
    };
}
