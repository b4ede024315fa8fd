/*
 * One car in the recommend list, with public fields and getters for car details and tracking
 * values. getModelType always gives the item view type. checkModelDataVaild both validates and
 * repairs. It decides validity from id alone, then fills empty text fields with "" and NaN numbers
 * with zero, so those getters return usable values afterwards.
 */
package com.zaldevan.carapp.model.recommend;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarTag;

import java.util.List;

@NoProguard
public class RecommendCarModel implements ValidatableModel, RecommendListType {

    // 车辆id
    public String id;

    // 车辆名称
    public String title;

    // 上牌时间
    public String licensed_date;

    // 里程
    public float mileage;

    // 车辆价格
    public float price;
    // 车源图片列表
    public List<String> search_image_url;

    // 车辆状态 true.已卖出/false.未卖出
    public String sold;

    // 车辆标签列表
    public List<CarTag> tags;

    // 城市
    public String city;

    // 上牌城市
    public String licensed_city;

    private String traffic;

    // 日志id
    private String log_id;

    private String dfr;

    // 直降
    private float discount;

    private int type;

    private String recmd;

    @Override
    public int getModelType() {
        return RecommendListType.RECOMMEND_LIST_TYPE_ITEM;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<String> getSearch_image_url() {
        return search_image_url;
    }

    public void setSearch_image_url(List<String> search_image_url) {
        this.search_image_url = search_image_url;
    }

    public String getSold() {
        return sold;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public List<CarTag> getTags() {
        return tags;
    }

    public void setTags(List<CarTag> tags) {
        this.tags = tags;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLicensed_city() {
        return licensed_city;
    }

    public void setLicensed_city(String licensed_city) {
        this.licensed_city = licensed_city;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getDfr() {
        return dfr;
    }

    public void setDfr(String dfr) {
        this.dfr = dfr;
    }

    public float getDiscount() {
        return discount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRecmd() {
        return recmd;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Validity depends only on id. A record with an empty title or a NaN price still returns
        // true after repair.
        boolean result = !TextUtils.isEmpty(this.id);
        // 对于空字符串进行初始化操作
        if (TextUtils.isEmpty(this.id)) {
            this.id = "";
        }
        if (TextUtils.isEmpty(this.title)) {
            this.title = "";
        }
        if (TextUtils.isEmpty(this.licensed_date)) {
            this.licensed_date = "";
        }
        // Only NaN is replaced; infinite or negative values are kept.
        if (Float.isNaN(this.mileage)) {
            this.mileage = 0;
        }
        if (Float.isNaN(this.price)) {
            this.price = 0;
        }
        if (TextUtils.isEmpty(this.city)) {
            this.city = "";
        }
        // After repair, an empty sold is neither "true" nor "false".
        if (TextUtils.isEmpty(this.sold)) {
            this.sold = "";
        }
        // search_image_url, tags, licensed_city and discount are left untouched, so they can still
        // be null.
        return result;
    }
}
