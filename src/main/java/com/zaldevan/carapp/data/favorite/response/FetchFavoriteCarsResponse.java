/*
 * Extends BaseResponse with fav_car_list of plain FavoriteCar entries; the list is marked
 * nullable, so readers must check it before iterating.
 */
package com.zaldevan.carapp.data.favorite.response;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.favorite.model.FavoriteCar;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

@NoProguard
public class FetchFavoriteCarsResponse extends BaseResponse {

    @Nullable
    public List<FavoriteCar> fav_car_list;

}
