/*
 * A CarItem that also copies type and recmd from a RecommendCarModel when it is built.
 */
package com.zaldevan.carapp.business.recommend;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.recommend.RecommendCarModel;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;

/**
 * 推荐车辆条目
 */
public class RecommendItemFragment extends CarItem {

    private int type; //车辆类型
    private String recmd; //推荐理由

    /**
     * Both values are copied once here, so a later change to the model's fields does not reach the
     * getters.
     */
    protected RecommendItemFragment(@NonNull RecommendCarModel carModel, int position) {
        super(carModel, position);
        type = carModel.getType();
        recmd = carModel.getRecmd();
    }

    /**
     * Factory equivalent to the protected constructor, usable from outside the package and its
     * subclasses.
     */
    public static RecommendItemFragment create(RecommendCarModel carModel, int position) {
        return new RecommendItemFragment(carModel, position);
    }

    public int getType() {
        return type;
    }

    public String getRecmd() {
        return recmd;
    }
}
