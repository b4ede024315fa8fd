/*
 * Stores one car's detail page as an ActiveAndroid row in table car_detail_info, keeping each part
 * of DetailPageData as a JSON string column keyed by a unique car_id. convertFromData turns
 * validated data into a row, and DetailPageData.convertFromModel parses a row back; both handle
 * the same eleven JSON columns plus car_id.
 */
package com.zaldevan.carapp.detailpage.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

@Table(name = "car_detail_info", id = "_id")
@NoProguard
public class DetailPageModel extends AbstractModel {
    public static final String CAR_ID_COLUMN_NAME = "car_id";

    @Override
    public void addExtraInfo() {

    }

    @Override
    public boolean checkModelDataVaild() {
        return base != null
                && images != null
                && test_report != null
                && owner != null
                && related_recommend != null
                && defect_images != null
                && annotation_images != null
                && tags != null
                && !TextUtils.isEmpty(car_id);
    }

    /**
     * 数据模型，保存json的字段基本上和response中的data一致
     */
    @Column
    public String base;

    @Column
    public String images;

    @Column
    public String test_report;

    @Column
    public String owner;

    @Column
    public String related_recommend;

    @Column
    public String defect_images;

    @Column
    public String annotation_images;

    @Column
    public String tags;

    @Column
    public String car_installment;

    @Column
    public String price_evaluate;

    @Column
    public String service_price;


    /**
     * Not set by convertFromData.
     */
    @Column
    public Long ctime;

    /**
     * unique = true allows at most one row per car.
     */
    @Column(unique = true)
    public String car_id;

    /**
     * Returns a new model in every case, blank when data is null or invalid. Validation runs first
     * and rewrites empty strings in data to placeholders, so the stored JSON holds those
     * placeholders rather than the raw response values.
     */
    @NonNull
    public static DetailPageModel convertFromData(@Nullable DetailPageData data) {
        DetailPageModel model;
        if (data != null && data.checkModelDataVaild()) {
            model = new DetailPageModel();
            model.base = JsonUtil.toJson(data.base);
            model.images = JsonUtil.toJson(data.images);
            model.test_report = JsonUtil.toJson(data.test_report);
            model.owner = JsonUtil.toJson(data.owner);
            model.related_recommend = JsonUtil.toJson(data.related_recommend);
            model.defect_images = JsonUtil.toJson(data.defect_images);
            model.annotation_images = JsonUtil.toJson(data.annotation_images);
            model.tags = JsonUtil.toJson(data.tags);
            model.car_installment = JsonUtil.toJson(data.car_installment);
            model.price_evaluate = JsonUtil.toJson(data.price_evaluate);
            model.service_price = JsonUtil.toJson(data.service_price);
            model.car_id = data.car_id;
        } else {
            model = new DetailPageModel();
        }
        return model;
    }
}
