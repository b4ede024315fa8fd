/*
 * Model of one recommended car, filled from the recommendation response through fields named like
 * its keys and shown through the ListedCar interface. checkModelDataVaild decides whether an entry
 * is usable. Tags are parsed from the raw car_tags text on first request and kept for later calls.
 */
package com.zaldevan.carapp.data.recommend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.List;

/**
 * 为你推荐车辆数据模型类。
 */
@NoProguard
public class RecommendCar implements ValidatableModel, ListedCar {
    public String id;
    public String title;
    public String search_image_url;
    public String licensed_date;
    public double mileage;
    public double price;
    private String licensed_city;
    private String city;
    private String car_tags;

    private float discount;
    private List<CarTag> tags;
    private int type;
    @Nullable
    private String recmd;

    @Override
    public boolean checkModelDataVaild() {
        // An entry is valid only when both id and title are non-empty; all other fields may be
        // missing.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels labels) {
        // labels is ignored. Returns "" when the car's city equals the current or default city, or
        // when city is null. Example: current "北京" and car city "上海" gives "上海".
        return TextUtils.equals(city, LocationUtil.getCityOrDefault()) ? "" : city == null ? "" : city;
    }

    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Override
    public float getDiscount() {
        return discount;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        // Parsed once and cached. If parsing yields null, the check runs again on every later
        // call.
        if (null == tags) {
            tags = CarInfo.getCarTagInfos(car_tags);
        }
        return tags;
    }

    @Override
    public String getImageUrl() {
        return search_image_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getFormatLicensedDate() {
        return FormatUtils.formatDateChinese(licensed_date);
    }

    @Override
    public String getFormatMileage() {
        // Appends the double as text, so 3.5 gives "3.5万公里" and 3 gives "3.0万公里".
        return mileage + "万公里";
    }

    @Override
    public boolean isSold() {
        return false;
    }

    @Override
    public float getPrice() {
        // Narrowing the double to float can drop precision on large or fine-grained prices.
        return (float) price;
    }

    @Override
    public String getCarID() {
        return id;
    }

    public String getLicensed_city() {
        return licensed_city;
    }

    @NonNull
    public String getCity() {
        // Never returns null, unlike the raw field.
        return city == null ? "" : city;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * May be null. The tracking code substitutes "" before sending it.
     */
    @Nullable
    public String getRecmd(){
        return recmd;
    }
}
