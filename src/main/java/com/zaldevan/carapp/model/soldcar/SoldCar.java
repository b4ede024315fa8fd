/*
 * Entity for one sold car that serves several roles: a validatable model, a sold-list item that
 * always has the unshelved item type, and a listed car for presenters. The fields hold raw server
 * values. The presenter methods format them, such as the Chinese date and mileage in 万公里, and
 * return fixed values for city info, tags and the new icon.
 */
package com.zaldevan.carapp.model.soldcar;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.List;

/**
 * 已售车实体
 */
public class SoldCar implements ValidatableModel, SoldListItem, ListedCar, com.zaldevan.carapp.presenter.SoldCar {
    // 车id
    private String id;
    // 车名称
    private String title;
    // 车系
    private String car_series;
    // 上牌时间 2014-12
    private String licensed_date;
    // 行驶公里数 万公里为单位
    private float mileage;
    // 车价格 1.3
    private float price;
    // 已售价格
    private float sold_price;
    // 车封面url
    private String search_image_url;
    // 是否已售（true/false）
    private String sold;
    // 降价数值
    private float discount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCarSeries() {
        return car_series;
    }

    public void setCarSeries(String carSeries) {
        this.car_series = carSeries;
    }

    public String getLicensedDate() {
        return licensed_date;
    }

    public void setLicensedDate(String licensedDate) {
        this.licensed_date = licensedDate;
    }

    /**
     * The float is widened to double without the string round trip, so 1.1f reads back as
     * 1.100000023841858, unlike getSoldPrice.
     */
    public double getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public double getSoldPrice() {
        // through the float's short decimal form, so 5.3 stays 5.3 and not 5.300000190734863
        return Double.parseDouble(Float.toString(sold_price));
    }

    public void setSoldPrice(float soldPrice) {
        this.sold_price = soldPrice;
    }

    public String getSearchImageUrl() {
        return search_image_url;
    }

    public void setSearchImageUrl(String searchImageUrl) {
        this.search_image_url = searchImageUrl;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    @Override
    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Id, image URL, title, licensed date and sold flag must be non-empty, and price, sold
        // price and mileage must not be NaN. Car series and discount are not checked, and negative
        // numbers pass.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(search_image_url)
                && !TextUtils.isEmpty(title) && !Float.isNaN(price) && !Float.isNaN(sold_price)
                && !TextUtils.isEmpty(licensed_date) && !Float.isNaN(mileage)
                && !TextUtils.isEmpty(sold);
    }

    @Override
    public int getListType() {
        return LIST_TYPE_ITEM_UNSHELVE;
    }

    @Override
    public String getImageUrl() {
        return search_image_url;
    }

    @Override
    public String getFormatLicensedDate() {
        return FormatUtils.formatDateChinese(licensed_date);
    }

    @Override
    public String getFormatMileage() {
        // Uses float concatenation: 3.5f gives "3.5万公里" and 10f gives "10.0万公里".
        return mileage + "万公里";
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels labels) {
        return "";
    }

    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        return null;
    }

    @Override
    public boolean isSold() {
        // Only the exact string "true" counts as sold; "TRUE", "1" or null read as unsold.
        return TextUtils.equals(sold, "true");
    }

    @Override
    public String getCarID() {
        // Returns the same value as getId.
        return id;
    }
}
