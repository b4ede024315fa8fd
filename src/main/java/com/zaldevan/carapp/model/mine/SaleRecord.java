/*
 * ActiveAndroid record in sale_record for one car the user is selling, with price figures, image
 * URLs, the series, counters and a status string. All fields are private columns exposed only
 * through getters. Validity needs just a non-empty model_id.
 */
package com.zaldevan.carapp.model.mine;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;

/**
 * 我的卖车记录
 */
@NoProguard
@Table(name = "sale_record", id = "_id")
public class SaleRecord extends AbstractModel {

    @Column
    private String model_id;
    /**
     * Prices are stored as floats exactly as supplied; no unit conversion happens here.
     */
    @Column
    private float price;
    @Column
    private float price_suggestion;
    @Column
    private float low_refer_price;
    @Column
    private float high_refer_price;
    @Column
    private String lightspot_url;
    @Column
    private String search_image_url;
    @Column
    private String car_series;
    /**
     * The counters stay 0 when no value is present.
     */
    @Column
    private int phone_count;
    @Column
    private int visit_count;
    @Column
    private String status;

    /**
     * This getter is camel-cased, while the other getters keep the fields' underscores.
     */
    public String getModelId() {
        return model_id;
    }

    public float getPrice() {
        return price;
    }

    public float getPrice_suggestion() {
        return price_suggestion;
    }

    public float getLow_refer_price() {
        return low_refer_price;
    }

    public float getHigh_refer_price() {
        return high_refer_price;
    }

    public String getLightspot_url() {
        return lightspot_url;
    }

    public String getSearch_image_url() {
        return search_image_url;
    }

    public String getCar_series() {
        return car_series;
    }

    public int getPhone_count() {
        return phone_count;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public String getStatus() {
        return status;
    }

    /**
     * There is nothing extra to convert before saving, since every field is a plain column.
     */
    @Override
    public void addExtraInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(model_id);
    }
}
