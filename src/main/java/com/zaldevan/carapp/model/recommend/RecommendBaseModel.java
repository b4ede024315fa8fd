/*
 * Base for recommend list header rows that carry a date; subclasses supply only the view type.
 */
package com.zaldevan.carapp.model.recommend;

import android.text.TextUtils;

import com.zaldevan.carapp.library.model.ValidatableModel;

public abstract class RecommendBaseModel implements ValidatableModel, RecommendListType {
    // 头部的日期
    private String recommend_date;

    public RecommendBaseModel(String recommend_date) {
        this.recommend_date = recommend_date;
    }

    public String getRecommend_date() {
        return recommend_date;
    }

    public void setRecommend_date(String recommend_date) {
        this.recommend_date = recommend_date;
    }

    /**
     * The result is recorded first, and then a null date is replaced with an empty string. A
     * failed check still leaves a non-null date for later reads.
     */
    @Override
    public boolean checkModelDataVaild() {
        // 判断数据有效性
        boolean result = !TextUtils.isEmpty(this.recommend_date);
        // 对于空字符串进行初始化
        if (TextUtils.isEmpty(this.recommend_date)) {
            this.recommend_date = "";
        }
        return result;
    }
}
