/*
 * Pairs the rank response with the result of the first city page, as emitted by
 * CarListPager.loadCarsWithRank. Either part may be null, and both are set only through the
 * constructor.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.model.response.CarRankResponse;

/**
 * 排名数据和汽车列表数据
 */
public class CarRankResult {

    @Nullable
    private CarRankResponse rankResponse;
    @Nullable
    private PageResult pageResult;

    public CarRankResult(@Nullable final CarRankResponse response,
                         @Nullable final PageResult pageResult) {
        this.rankResponse = response;
        this.pageResult = pageResult;
    }

    @Nullable
    public CarRankResponse getRankResponse() {
        return rankResponse;
    }

    @Nullable
    public PageResult getPageResult() {
        return pageResult;
    }

}
