/*
 * Date header for the top recommend group; it differs from the common header only in view type.
 */
package com.zaldevan.carapp.model.recommend;

public class RecommendFirstHeadModel extends RecommendBaseModel {


    public RecommendFirstHeadModel(String recommend_date) {
        super(recommend_date);
    }

    @Override
    public int getModelType() {
        return RecommendListType.RECOMMEND_LIST_TYPE_FIRST_HEAD;
    }

}
