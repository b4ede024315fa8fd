/*
 * ActiveAndroid record in brand_series that pairs a brand name with a series name under a
 * brand_type tag; the Java fields map to differently named columns. It is valid only when all
 * three values are non-empty, and it has nothing extra to convert before saving.
 */
package com.zaldevan.carapp.model.common;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;

/**
 * 品牌-车系对应关系, 按 brand_type 区分: 常用品牌、热门品牌(含帮买版本), 以及城市分组
 * (brand_type 为 "city" 时 brand_name 是分组标题, series_name 是城市名).
 */
@NoProguard
@Table(name = "brand_series", id = "_id")
public class BrandSeries extends AbstractModel {

    @Column(name = "brand_name")
    private String brand;
    @Column(name = "series_name")
    private String series;
    @Column(name = "brand_type")
    private String brandType;

    /**
     * ActiveAndroid needs this no-argument constructor to create instances when it loads rows.
     */
    public BrandSeries() {
    }

    /**
     * Leaves brandType null, so checkModelDataVaild returns false until setBrandType is called.
     */
    public BrandSeries(String brand, String series) {
        this.brand = brand;
        this.series = series;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    @Override
    public void addExtraInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        // TextUtils.isEmpty treats null and the empty string alike.
        return !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(series) && !TextUtils.isEmpty(brandType);
    }
}
