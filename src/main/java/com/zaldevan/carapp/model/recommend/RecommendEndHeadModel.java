/*
 * Trailing row of the recommend list, carrying only its view type.
 */
package com.zaldevan.carapp.model.recommend;

public class RecommendEndHeadModel implements RecommendListType {
    @Override
    public int getModelType() {
        return RecommendListType.RECOMMEND_LIST_TYPE_END_HEAD;
    }

}
