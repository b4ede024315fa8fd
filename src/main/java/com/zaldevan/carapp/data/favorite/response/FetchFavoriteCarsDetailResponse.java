/*
 * Extends BaseResponse with a list of FavoriteCarDetail entries, a separate last_sold_favorite_car
 * entry and a private recommend_get flag that only its getter exposes.
 */
package com.zaldevan.carapp.data.favorite.response;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

@NoProguard
public class FetchFavoriteCarsDetailResponse extends BaseResponse {

    public List<FavoriteCarDetail> favorite_car;

    public FavoriteCarDetail last_sold_favorite_car;

    private boolean recommend_get;

    public boolean isRecommend_get() {
        return recommend_get;
    }
}
