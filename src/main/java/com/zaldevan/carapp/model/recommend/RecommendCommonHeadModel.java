/*
 * Date header for recommend groups after the first one, using the common head view type.
 */
package com.zaldevan.carapp.model.recommend;

public class RecommendCommonHeadModel extends RecommendBaseModel {
    public RecommendCommonHeadModel(String recommend_date) {
        super(recommend_date);
    }

    @Override
    public int getModelType() {
        return RecommendListType.RECOMMEND_LIST_TYPE_COMMON_HEAD;
    }
}
