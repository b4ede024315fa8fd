/*
 * Abstract base for query filters, each tied to one FilterType whose key names the server
 * parameter, and carrying a LogicOp, a cached key-to-value map and a stale flag. Subclasses store
 * values, build expression strings and expose the cached map; toExpression wraps a non-root
 * expression in parentheses. The class is Parcelable and Cloneable so filters can be passed
 * through Android parcels and copied.
 */
package com.zaldevan.carapp.business.filter;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Filter是一个用于构建查询表达式的抽象对象
 * Filter中定义的FilterType对应于服务器中的Key, 用于生成url
 */
public abstract class Filter implements Parcelable, Cloneable {

    /**
     * Wraps a nested expression, for example "brand=a" becomes "(brand=a)".
     */
    private static final String GROUP_FORMAT = "(%s)";

    protected LogicOp logicOp;
    protected FilterType type;

    /**
     * Cache filled by subclasses' getValueMap; it is valid only while stale is false.
     */
    @NonNull
    protected Map<String, String> valueMap = new HashMap<>();
    /**
     * Starts true so the first getValueMap call builds the cache; subclass mutators set it back to
     * true.
     */
    protected boolean stale = true;

    /**
     * Each constant pairs the server key with a replaceable flag. When the flag is true,
     * MultiValueFilter.addValue clears the old values first, so at most one value is kept. For
     * example, a second FILTER_PRICE value replaces the first, while FILTER_CITY values
     * accumulate.
     */
    public enum FilterType {

        /**
         * FILTER_NONE and FILTER_COMPOSER both have an empty key, but hasKey is false only for
         * FILTER_NONE.
         */
        FILTER_NONE("", true),

        FILTER_CITY("city", false),    //城市

        FILTER_SEARCH_KEY("wd", true),    // 关键字

        FILTER_LEVEL("level", false),    //车身结构，轿车、SUV等

        FILTER_BRAND("brand", true),    //品牌

        FILTER_CAR_SERIES("car_series", true),    //车系

        FILTER_PRICE("price", true),    //价格区间

        FILTER_AGE("age", true),    //车龄

        FILTER_MILEAGE("mileage", true),    //公里数

        FILTER_GEARBOX("gearbox", false),    //变速箱

        FILTER_DISPLACEMENT("displacement", true),    //排量

        FILTER_EMISSION("emission", false),    //排放标准

        FILTER_COLOR("car_color", false),    //颜色

        FILTER_FUEL_TYPE("fuel_type", false),    //燃料类型

        FILTER_CAR_LOAD("carload", false),    //载量

        FILTER_DRIVE("drive", false),

        FILTER_BRAND_COUNTRY("brand_country", false),    //国别

        FILTER_STAR_CONFIG("star_config",false), //配置

        FILTER_SORT("sort", true),    // 排序

        FILTER_SEQ("seq", true),    // 升降序

        FILTER_SPECIAL_TAGS("special_tags", false),    // 特色筛选

        FILTER_LICENSED_DATE("licensed_date", true), // 上牌日期

        FILTER_START("start", true), //服务器返回数据的开始点


        FILTER_ROWS("rows", true), //服务器返回的数据大小


        FILTER_COMPOSER("", false),    //复合类型

        ;

        public String key;
        public boolean replaceable = false;

        public boolean hasKey() {
            return this != FILTER_NONE;
        }

        FilterType(String key, boolean replaceable) {
            this.key = key;
            this.replaceable = replaceable;
        }

        /**
         * Returns the server key, so string concatenation with a type yields that key in
         * expressions and map keys.
         */
        @Override
        public String toString() {
            return key;
        }
    }

    public enum LogicOp {
        LOGIC_OP_AND,
        LOGIC_OP_OR,
        LOGIC_OP_NOT;

        @Override
        public String toString() {
            // Maps each operator to its expression symbol: "&", "||" or "!".
            String opStr = null;
            switch (this) {
                case LOGIC_OP_AND:
                    opStr = "&";
                    break;

                case LOGIC_OP_OR:
                    opStr = "||";
                    break;

                case LOGIC_OP_NOT:
                    opStr = "!";
                    break;

                default:
                    opStr = super.toString();
            }
            return opStr;
        }
    }

    /**
     * Shallow copy only; subclasses override it to copy their maps.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Filter(FilterType type) {
        this(LogicOp.LOGIC_OP_AND, type);
    }

    public Filter(LogicOp logicOp, FilterType type) {
        this.logicOp = logicOp;
        this.type = type;
    }

    public FilterType getType() {
        return this.type;
    }

    public abstract boolean hasValue(FilterType filterType, @Nullable String filterValue);

    public abstract boolean hasType(@Nullable FilterType filterType);

    public abstract void addValue(@Nullable FilterType filterType, @Nullable String filterValue, @Nullable FilterInfo info);

    public abstract void replaceFilter(@Nullable Filter filter);

    public abstract void removeValue(@Nullable FilterType filterType, @Nullable String filterValue);

    public abstract void removeType(@Nullable FilterType filterType);

    public abstract int count();

    public abstract String buildExpression();

    @Nullable
    public abstract Filter getFilter(@Nullable FilterType filterType);

    @Nullable
    public abstract FilterInfo getFilterInfo(@Nullable FilterType filterType, String filterValue);

    @Nullable
    public abstract FilterInfo getFirstInfo(@Nullable FilterType filterType);

    @Nullable
    public abstract Map<String, FilterInfo> getInfoMap(@Nullable FilterType filterType);

    @NonNull
    public abstract String getAllDesc(@Nullable FilterType filterType);

    @NonNull
    public abstract String getValueDesc(@Nullable FilterType filterType, String filterValue);

    public abstract void clear();

    @NonNull
    public abstract Map<String, String> getValueMap();

    /**
     * Comparison is left to the supplied comparator, which decides what counts as the same.
     */
    public abstract boolean isSameAs(@NonNull Comparator<Filter> comparator, Object other);

    @Override
    public abstract boolean equals(Object other);

    /**
     * For a buildExpression result of "age=1-3", a root call returns it unchanged and a nested
     * call returns "(age=1-3)".
     */
    public String toExpression(boolean isRootLevel) {
        String filterValue = buildExpression();
        if (!isRootLevel) {
            filterValue = String.format(GROUP_FORMAT, filterValue);
        }
        return filterValue;
    }
}
