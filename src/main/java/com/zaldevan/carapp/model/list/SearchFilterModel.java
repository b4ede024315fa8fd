/*
 * One filter option (label name, request value, category filterName) stored in a single table
 * shared by every filter category, with filterName telling the categories apart. Name and
 * filterName together form a unique group, so a label can appear once per category. Responses set
 * filterName on each parsed item before saving. Brand entries also carry first_char and child
 * series lists that are not columns; BrandFilterHelper turns those lists into BrandSeries rows.
 * checkBrandDataValid and checkTopBrandDataValid decide whether a brand is kept as a filter, while
 * checkModelDataVaild decides whether a row can be stored.
 */
package com.zaldevan.carapp.model.list;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.model.AbstractModel;

import java.util.List;

/**
 * 筛选项数据，所有筛选项都存放在同一个表中，按filter_name区分
 */
@Table(name = "search_filter_info", id = "_id")
@NoProguard
public final class SearchFilterModel extends AbstractModel implements FilterItem {

    public static final String FILTER_SORT = "sort";
    public static final String FILTER_PRICE = "price";
    public static final String FILTER_AGE = "age";
    public static final String FILTER_MILEAGE = "mileage";
    public static final String FILTER_LEVEL = "level";
    public static final String FILTER_GEARBOX = "gearbox";
    public static final String FILTER_DISPLACEMENT = "displacement";
    public static final String FILTER_EMISSION = "emission";
    public static final String FILTER_COLOR = "car_color";
    public static final String FILTER_SPECIAL_TAGS = "special_tags";
    public static final String FILTER_SEARCH_KEY = "wd";
    public static final String FILTER_SEQ = "seq";
    public static final String FILTER_CITY = "city";
    public static final String FILTER_BRAND_COUNTRY = "brand_country";
    public static final String FILTER_FUEL_TYPE = "fuel_type";
    public static final String FILTER_DRIVE = "drive";
    public static final String FILTER_CAR_LOAD = "carload";
    public static final String FILTER_STAR_CONFIG = "star_config";
    /**
     * 一些筛选项标记，用来筛选和将数据处理到同一个表中
     */
    public static final String FILTER_BRAND = "brand";
    public static final String FILTER_TOP_BRANDS = "top_brands";
    /**
     * Rubicon brand filters are stored under these two names, and SearchFilterResponse's table
     * refresh excludes them.
     */
    public static final String FILTER_BRAND_RUBICON = "brand_rubicon";
    public static final String FILTER_TOP_BRANDS_RUBICON = "top_brands_rubicon";
    public static final String FILTER_CAR_SERIES = "car_series";
    public static final String FILTER_VALUE = "value";
    /**
     * Column name of filterName; the raw delete clauses in both brand responses match on it.
     */
    public static final String FILTER_FILTER_NAME = "filter_name";
    public static final int NOT_HIDDEN_FLAG = 0;
    public static final String FIRST_CHAR = "first_char";
    /**
     * Column name of name, paired with filter_name in the unique group.
     */
    public static final String FILTER_NAME = "name";
    /**
     * 更多筛选项
     */
    public static String[] MORE_KEYS = {
            FILTER_AGE,
            FILTER_MILEAGE,
            FILTER_GEARBOX,
            FILTER_DISPLACEMENT,
            FILTER_EMISSION,
            FILTER_LEVEL,
            FILTER_COLOR,
            FILTER_SPECIAL_TAGS,
            Filter.FilterType.FILTER_BRAND_COUNTRY.toString(),
            Filter.FilterType.FILTER_FUEL_TYPE.toString(),
            Filter.FilterType.FILTER_DRIVE.toString(),
            Filter.FilterType.FILTER_CAR_LOAD.toString(),
            Filter.FilterType.FILTER_STAR_CONFIG.toString()
    };


    /**
     * 子项
     */
    public List<String> children;
    /**
     * 子车系
     */
    public List<String> car_series;
    /**
     * 列表项名称声明
     */
    @Column
    protected String name;

    /**
     * 列表项(对应的接口里的参数)值
     */
    @Column
    protected String value;
    /**
     * 筛选分类名
     */
    @Column(name = FILTER_FILTER_NAME, uniqueGroups = {FILTER_NAME, FILTER_FILTER_NAME})
    protected String filterName;
    /**
     * 首字母，品牌筛选时使用
     */
    @Column
    private String first_char;
    //不显示的标志位
    @Column
    private int hidden;

    public String getFirst_char() {
        return first_char;
    }

    public void setFirst_char(String first_char) {
        this.first_char = first_char;
    }

    /**
     * Builds a complete option in one step. The no-arg constructor below leaves every field null
     * for the setters to fill later.
     */
    public SearchFilterModel(String name, String value, String filterName) {
        super();
        this.name = name;
        this.value = value;
        this.filterName = filterName;
    }

    public SearchFilterModel() {
        super();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Nothing to derive before saving, because every stored field is set directly.
     */
    @Override
    public void addExtraInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        // A blank name or value is normalized to an empty string instead of failing the check.
        // Only a missing filterName makes the row invalid, so items must be tagged before
        // validation.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return !TextUtils.isEmpty(filterName);
    }

    /**
     * A common brand becomes a filter only when first_char, name and value are all non-empty.
     */
    public boolean checkBrandDataValid() {
        return !TextUtils.isEmpty(first_char) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty
                (value);
    }

    /**
     * A top brand needs only a name, so it may lack first_char and value.
     */
    public boolean checkTopBrandDataValid() {
        return !TextUtils.isEmpty(name);
    }
}
