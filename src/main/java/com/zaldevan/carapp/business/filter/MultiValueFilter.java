/*
 * Filter for a single FilterType that holds a set of distinct values, each mapped to its
 * FilterInfo. addValue stamps the value and type onto the info, and for replaceable types it drops
 * earlier values first. buildExpression yields "key=v1,v2", and getValueMap caches {key: "v1,v2"}
 * until a mutation sets stale. Calls naming a different type are ignored or answer null or "",
 * except getInfoMap and getAllDesc, which check only for null. Parcels carry the type key first,
 * then the infos, which are restored keyed by their value.
 */
package com.zaldevan.carapp.business.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Filter可以包含一条描述条件的相关信息
 * MultiValueFilter包含多个Key-FilterInfo组合；
 * 在构建url表达式时，一次性生成
 */
public class MultiValueFilter extends Filter {

    protected static final String VALUE_SEPARATOR = ",";
    protected static final String KEY_VALUE_SEPARATOR = "=";

    /**
     * Keyed by filter value, so duplicates collapse; because it is a HashMap, the value order in
     * expressions and maps is not insertion order.
     */
    protected Map<String, FilterInfo> infos = new HashMap<>();

    public MultiValueFilter(FilterType filterType) {
        this(LogicOp.LOGIC_OP_AND, filterType);
    }

    public MultiValueFilter(LogicOp logicOp, FilterType filterType) {
        super(logicOp, filterType);
    }

    public MultiValueFilter(Parcel in) {
        // Starts as FILTER_NONE, then sets the real type from the key string that writeToParcel
        // writes first.
        super(LogicOp.LOGIC_OP_AND, FilterType.FILTER_NONE);
        this.type = FilterParser.typeOf(in.readString());
        Parcelable[] filterArray = in.readParcelableArray(MultiValueFilter.class.getClassLoader());
        if (filterArray != null && filterArray.length > 0) {
            for (Parcelable param : filterArray) {
                FilterInfo file = (FilterInfo) param;
                // Keyed by each info's filterValue, which addValue set before the info was
                // parceled.
                infos.put(file.filterValue, file);
            }
        }
    }

    @Override
    public boolean hasType(@Nullable FilterType filterType) {
        return (type == filterType) && (count() > 0);
    }

    @Override
    public boolean hasValue(FilterType filterType, @Nullable String filterValue) {
        return (filterType == type) && !TextUtils.isEmpty(filterValue) && infos.keySet().contains(filterValue);
    }


    @Override
    public void addValue(@Nullable FilterType filterType, @Nullable String filterValue, @Nullable FilterInfo filterInfo) {
        // Calls for another type, with a null info or with an empty value, are ignored and leave
        // stale unchanged.
        if ((filterType == type) && (filterInfo != null) && !TextUtils.isEmpty(filterValue)) {
            // Example: FILTER_PRICE holding "10-20" is cleared before "20-30" is added, leaving
            // one value, while a FILTER_CITY filter keeps both.
            if (type.replaceable) {
                infos.clear();
            }

            // The caller's FilterInfo object is modified and stored as it is.
            filterInfo.filterValue = filterValue;
            filterInfo.filterType = type.toString();
            infos.put(filterValue, filterInfo);

            stale = true;
        }
    }


    @Override
    public void replaceFilter(@Nullable Filter fileter) {
        // do nothing, multi-value filter not support swap filter
    }

    @Override
    public void removeValue(@Nullable FilterType filterType, @Nullable String filterValue) {
        // Marks stale only when a value was actually removed.
        if ((filterType == type) && !TextUtils.isEmpty(filterValue) && infos.containsKey(filterValue)) {
            infos.remove(filterValue);
            stale = true;
        }
    }

    @Override
    public void removeType(@Nullable FilterType filterType) {
        if (filterType == type) {
            infos.clear();
            stale = true;
        }

    }

    @Override
    public int count() {
        return infos.size();
    }


    /**
     * MultiFilter:
     * <p/>
     * infoType1=infoValue1,infoValue2,...,InfoValueN
     */
    @Override
    public String buildExpression() {
        // For type brand with values a and b this gives "brand=a,b". With no values it gives
        // "brand=", which FilterComposer skips because count is 0.
        StringBuilder expression = new StringBuilder(type + KEY_VALUE_SEPARATOR);
        boolean first = true;
        for (String filterValue : infos.keySet()) {
            if (first) {
                first = false;
            } else {
                expression.append(VALUE_SEPARATOR);
            }
            expression.append(filterValue);
        }
        return expression.toString();
    }

    @Override
    public Filter getFilter(@Nullable FilterType filterType) {
        if ((filterType != null) && (filterType == type)) {
            return this;
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public FilterInfo getFilterInfo(@Nullable FilterType filterType, String filterValue) {
        if ((filterType != null) && (filterType == type) && !TextUtils.isEmpty(filterValue)) {
            return infos.get(filterValue);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public FilterInfo getFirstInfo(@Nullable FilterType filterType) {
        if ((filterType != null) && (filterType == type)) {
            if (!infos.isEmpty()) {
                // Returns the first entry in HashMap order; for replaceable types at most one
                // entry exists, so that one is returned.
                return infos.entrySet().iterator().next().getValue();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Map<String, FilterInfo> getInfoMap(@Nullable FilterType filterType) {
        // Returns the live internal map for any non-null type, without comparing it to this
        // filter's type.
        if (filterType == null) {
            return null;
        }

        return infos;
    }

    @NonNull
    @Override
    public String getAllDesc(@Nullable FilterType filterType) {
        // Descriptions are joined with no separator, in HashMap order.
        if ((filterType != null) && !infos.isEmpty()) {
            StringBuilder allDesc = new StringBuilder();
            for (FilterInfo filterDesc : infos.values()) {
                allDesc.append(filterDesc.filterDesc);
            }
            return allDesc.toString();
        } else {
            return "";
        }
    }


    @NonNull
    @Override
    public String getValueDesc(@Nullable FilterType filterType, String filterValue) {
        if ((filterType != null) && !TextUtils.isEmpty(filterValue) && infos.containsKey(filterValue)) {
            return infos.get(filterValue).filterDesc;
        } else {
            return "";
        }
    }


    @Override
    public void clear() {
        infos.clear();
        stale = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // New maps are created, but the FilterInfo objects are shared between the original and the
        // copy.
        MultiValueFilter result = (MultiValueFilter) super.clone();
        result.infos = new HashMap<>();
        for (Map.Entry<String, FilterInfo> entry : this.infos.entrySet()) {
            result.infos.put(entry.getKey(), entry.getValue());
        }
        result.valueMap = new HashMap<>();
        result.valueMap.putAll(this.valueMap);
        return result;
    }


    @Override
    @NonNull
    public Map<String, String> getValueMap() {
        if (!stale) {
            return valueMap;
        }

        valueMap.clear();
        StringBuilder value = new StringBuilder();

        boolean first = true;
        for (String filterValue : infos.keySet()) {
            if (first) {
                first = false;
            } else {
                value.append(VALUE_SEPARATOR);
            }

            value.append(filterValue);
        }
        // The entry is written even with no values, mapping the key to "".
        valueMap.put(type.toString(), value.toString());

        stale = false;
        return valueMap;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;

        } else if (!(o instanceof MultiValueFilter)) {
            return false;

        } else {
            MultiValueFilter other = (MultiValueFilter) o;

            // Because keys are unique, equal counts plus every value being present in the other
            // means the value sets are identical; FilterInfo contents are not compared.
            if ((other.type != this.type) || (other.count() != this.count())) {
                return false;
            }

            for (String filerValue : infos.keySet()) {
                if (!other.hasValue(type, filerValue)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean isSameAs(@NonNull Comparator<Filter> comparator, Object o) {
        if (o == this) {
            return true;

        } else if ((o == null) || (o instanceof MultiValueFilter)) {
            MultiValueFilter other = (MultiValueFilter) o;
            if (comparator.compare(this, other) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Make MultiValueFilter parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type key is written first because the Parcel constructor reads it before the infos.
        dest.writeString(type.key);
        dest.writeParcelableArray(infos.values().toArray(new FilterInfo[infos.size()]), 0);
    }

    public static final Parcelable.Creator<MultiValueFilter> CREATOR = new Parcelable.Creator<MultiValueFilter>() {
        public MultiValueFilter createFromParcel(Parcel in) {
            return new MultiValueFilter(in);
        }

        public MultiValueFilter[] newArray(int size) {
            return new MultiValueFilter[size];
        }
    };
}
