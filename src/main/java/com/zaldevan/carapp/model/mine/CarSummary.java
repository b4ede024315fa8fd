/*
 * Holds one car's summary for car lists and exposes it through the CarInfo getters. Validation and
 * default filling happen in the same call, so callers should run checkModelDataVaild before
 * reading the fields to get non-null text and numbers that are not NaN.
 */
package com.zaldevan.carapp.model.mine;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.ui.carlist.CarInfo;

/* 车的概要信息
* 规则是如果没有 id 则数据无效,其他字段缺失时填默认值
*/
@NoProguard
public class CarSummary implements ValidatableModel, CarInfo {

    public String id;
    public String image_url;
    public String title;
    public double price;
    public String licensed_date;
    public double mileage;

    @Override
    public boolean checkModelDataVaild() {
        // Validity rests only on id. The steps below fill defaults even when id is missing, so an
        // invalid record still comes out patched.
        boolean valid = !TextUtils.isEmpty(id);

        if (TextUtils.isEmpty(image_url)) {
            image_url = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (Double.isNaN(price)) {
            price = 0;
        }
        if (TextUtils.isEmpty(licensed_date)) {
            // Unlike title and image URL, a missing date becomes "N/A" rather than an empty
            // string, so null or "" turns into "N/A".
            licensed_date = "N/A";
        }
        if (Double.isNaN(mileage)) {
            mileage = 0;
        }
        return valid;
    }

    @Override
    public String getImageUrl() {
        return image_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String getLicensedDate() {
        return licensed_date;
    }

    @Override
    public double getMileage() {
        return mileage;
    }

    /**
     * 目前没有设计标签的功能，只作保留
     */
    @Override
    public String getTags() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }


}
