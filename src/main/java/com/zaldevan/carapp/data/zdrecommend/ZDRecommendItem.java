/*
 * Data model for one recommended car listing, with plain fields and a getter and setter for each.
 * Its only logic is the ValidatableModel check, which treats a listing as usable when it has a
 * title.
 */
package com.zaldevan.carapp.data.zdrecommend;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarTag;

import java.util.List;

/**
 * Getter and setter names keep the snake_case field names, for example getCar_series and
 * isHot_tag. Setters store values as given, with no conversion or checks.
 */
@NoProguard
public class ZDRecommendItem implements ValidatableModel {
    /**
     * The id is kept as a String, not a number.
     */
    private String id;
    private String title;
    private String brand;
    private String car_series;
    private String licensed_date;
    /**
     * mileage, price, sold_price and discount are stored raw; no unit conversion or rounding
     * happens in this class.
     */
    private float mileage;
    private double price;
    private String search_image_url;
    private String city;
    private String publish_time;
    private String district;
    private String licensed_city;
    private double sold_price;
    /**
     * Null until set. getTags returns this same list reference, so a caller that changes it
     * changes this item.
     */
    private List<CarTag> tags;
    /**
     * The numeric and boolean fields default to 0 and false when never set.
     */
    private int concern_num;
    private boolean hot_tag;
    private float discount;
    private String sold_doc;
    /**
     * sold, sold_price and sold_doc are independent fields; this class does not keep them
     * consistent with each other.
     */
    private boolean sold;

    /**
     * Only the title is checked. TextUtils.isEmpty is true for null and for "", so either makes
     * the item invalid, whatever the other fields hold.
     */
    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(title);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCar_series() {
        return car_series;
    }

    public void setCar_series(String car_series) {
        this.car_series = car_series;
    }

    public String getLicensed_date() {
        return licensed_date;
    }

    public void setLicensed_date(String licensed_date) {
        this.licensed_date = licensed_date;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSearch_image_url() {
        return search_image_url;
    }

    public void setSearch_image_url(String search_image_url) {
        this.search_image_url = search_image_url;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLicensed_city() {
        return licensed_city;
    }

    public void setLicensed_city(String licensed_city) {
        this.licensed_city = licensed_city;
    }

    public double getSold_price() {
        return sold_price;
    }

    public void setSold_price(double sold_price) {
        this.sold_price = sold_price;
    }

    public List<CarTag> getTags() {
        return tags;
    }

    public void setTags(List<CarTag> tags) {
        this.tags = tags;
    }

    public int getConcern_num() {
        return concern_num;
    }

    public void setConcern_num(int concern_num) {
        this.concern_num = concern_num;
    }

    public boolean isHot_tag() {
        return hot_tag;
    }

    public void setHot_tag(boolean hot_tag) {
        this.hot_tag = hot_tag;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getSold_doc() {
        return sold_doc;
    }

    public void setSold_doc(String sold_doc) {
        this.sold_doc = sold_doc;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }
}
