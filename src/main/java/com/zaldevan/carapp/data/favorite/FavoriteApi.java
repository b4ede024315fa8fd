/*
 * Builds request parameters for the favourites endpoints and hands them to ApiUrls.request,
 * returning the Observables for the caller to subscribe to. Each method first adds the login token
 * through RequestHelper, then its own keys such as car_id, os, page_name or paging values. Each
 * call passes its own tag string. fetchFavoriteDetails cancels requests under its tag before
 * making a new one. Only fetchFavoriteList transforms its result, turning the response into a
 * plain list of cars.
 */
package com.zaldevan.carapp.data.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.favorite.model.FavoriteCar;
import com.zaldevan.carapp.data.favorite.response.CheckIfFavoriteCarResponse;
import com.zaldevan.carapp.data.favorite.response.FetchFavoriteCarsDetailResponse;
import com.zaldevan.carapp.data.favorite.response.FetchFavoriteCarsResponse;
import com.zaldevan.carapp.data.favorite.response.OperateFavoriteCarResponse;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;

class FavoriteApi {
    /**
     * Values for the sort parameter of fetchFavoriteDetails. FavoriteManager passes SORT_DEFAULT
     * for paged loads and SORT_LAST_SOLD for the last-sold query.
     */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_LAST_SOLD = 1;
    /**
     * Request tags passed to ApiUrls.request; the detail tag is also used to cancel earlier detail
     * requests.
     */
    private static final String fetchListTag = "fetch_favorite_cars";
    private static final String fetchDetailTag = "fetch_favorite_cars_detail";
    private static final String checkTag = "check_if_favorite_car";
    private static final String addTag = "add_favorite_car";
    private static final String removeTag = "remove_favorite_car";
    /**
     * Sent as the value of the method parameter by both the list and detail fetches, not as a
     * request tag.
     */
    private static final String userFavoriteTag = "get_user_favorite";
    /**
     * typeValue is sent as type only when a removal uses clearSold, while defaultTypeValue is
     * always sent by fetchFavoriteList. The strings are equal but belong to separate requests.
     */
    private static final String typeValue = "1";
    private static final String sortKey = "sort";
    private static final String defaultTypeValue = "1";
    /**
     * A null or unsuccessful response is passed on as an error, so callers can tell "no
     * favourites" from a failed response. A successful response without a list becomes empty.
     */
    static Observable<List<FavoriteCar>> fetchFavoriteList() {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("method", userFavoriteTag);
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("type", defaultTypeValue);
        return ApiUrls.request(
                ApiUrls.favoritesUrl,
                params, fetchListTag, 0,
                FetchFavoriteCarsResponse.class)
                .map(new Func1<FetchFavoriteCarsResponse, List<FavoriteCar>>() {
                    @Override
                    public List<FavoriteCar> call(FetchFavoriteCarsResponse response) {
                        // Throwing inside map makes Rx deliver onError to the subscriber instead
                        // of onNext.
                        if (response == null || !response.isSuccess()) {
                            throw new IllegalStateException("Favorite list request was not successful");
                        }
                        // A successful response with fav_car_list null yields an empty list, and
                        // FavoriteManager.refreshFavorites then clears its cache with it.
                        return response.fav_car_list != null ?
                                response.fav_car_list : new ArrayList<FavoriteCar>();
                    }
                });
    }

    /**
     * start and rows are sent as decimal strings for paging. Unlike the other calls, no os
     * parameter is added here.
     */
    static Observable<FetchFavoriteCarsDetailResponse> fetchFavoriteDetails(int start, int rows, int sort) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("method", userFavoriteTag);
        params.put("start", String.valueOf(start));
        params.put("rows", String.valueOf(rows));
        params.put(sortKey, String.valueOf(sort));
        // Earlier requests under the detail tag are cancelled before the new one is made, so two
        // overlapping page loads do not both deliver.
        ApiUrls.cancelRequests(fetchDetailTag);

        return ApiUrls.request(
                ApiUrls.favoritesUrl,
                params,
                fetchDetailTag,
                0,
                FetchFavoriteCarsDetailResponse.class
        );
    }

    /**
     * Uses the judgement URL rather than favoritesUrl; only the token, car_id and os go into the
     * check.
     */
    static Observable<CheckIfFavoriteCarResponse> checkFavorite(String carId) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("car_id", carId);
        params.put("os", DeviceInfo.getInstance().getPlatform());

        return ApiUrls.request(
                ApiUrls.favoritesJudgementUrl, params, checkTag, 0,
                CheckIfFavoriteCarResponse.class
        );
    }

    /**
     * Goes to favoritesUrl like the fetches but adds no method parameter; its tag and numeric
     * argument differ from theirs.
     */
    static Observable<OperateFavoriteCarResponse> addFavorite(String carId, String pageName) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("car_id", carId);
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("page_name", pageName);

        return ApiUrls.request(
                ApiUrls.favoritesUrl,
                params,
                addTag,
                1,
                OperateFavoriteCarResponse.class
        );
    }

    /**
     * actionId is the action_id the cache kept from an earlier fetch or add.
     */
    static Observable<OperateFavoriteCarResponse> removeFavorite(@Nullable String actionId, @NonNull String pageName, boolean clearSold) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        // When actionId is empty, the id key is left out entirely. This is the case for the
        // clear-sold and clear-all requests from FavoriteManager, which have no cache entry.
        if (!TextUtils.isEmpty(actionId)) {
            params.put("id", actionId);
        }
        // With clearSold, type is set to typeValue; otherwise no type key is sent.
        if (clearSold) {
            params.put("type", typeValue);
        }
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("page_name", pageName);

        return ApiUrls.request(
                ApiUrls.favoritesUrl,
                params,
                removeTag,
                3,
                OperateFavoriteCarResponse.class
        );
    }
}
