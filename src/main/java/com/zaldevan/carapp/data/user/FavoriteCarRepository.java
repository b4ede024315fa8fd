/*
 * Builds an in-memory list of the logged-in user's favorite cars. The list holds the last sold
 * favorite, if valid, followed by the unsold favorites of types 1, 2 and 3 in response order.
 * fetchFavoriteCars clears the list when the request is subscribed and posts FavoriteChangedEvent
 * when the request ends, whether it succeeded or failed. A loading flag drops calls made while a
 * request is running. clearFavoriteCars empties the list and notifies only if it held entries.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.data.favorite.response.FetchFavoriteCarsDetailResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.Subscriber;

/**
 * User 相关收藏
 */
public class FavoriteCarRepository {
    private static final int FETCH_TYPE = 2;// 加载类型

    /**
     * Created eagerly when the class loads, not on first use.
     */
    private static FavoriteCarRepository INSTANCE = new FavoriteCarRepository();

    public static FavoriteCarRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Set in doOnSubscribe and reset in doOnTerminate, so it is true for exactly the lifetime of
     * one request.
     */
    private boolean loading = false;// 标记是否正在加载，避免多次加载

    @NonNull
    private List<FavoriteCarDetail> favoriteCars = new ArrayList<>();

    @UiThread
    public void fetchFavoriteCars() {
        // 已登陆
        if (loading || !UserSession.getInstance().isLogin()) {
            return;
        }

        FavoriteManager.getInstance().fetchLastSoldFavoriteDetail(FETCH_TYPE)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Clearing at subscription means a failed or null response leaves the list
                        // empty.
                        favoriteCars.clear();
                        loading = true; // 正在请求数据
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        loading = false;// 数据请求结束
                        // This runs on both completion and error, so listeners always learn that
                        // loading has ended.
                        EventDispatcher.post(new FavoriteChangedEvent());
                    }
                })
                .subscribe(new Subscriber<FetchFavoriteCarsDetailResponse>() {
                    @Override
                    public void onNext(FetchFavoriteCarsDetailResponse response) {
                        // Example: a valid last-sold car plus favorite_car = [sold type 1, unsold
                        // type 2, unsold type 5] gives the list [last-sold, type 2].
                        if (response != null && response.isSuccess()) {
                            FavoriteCarDetail lastSoldFavoriteCar = response.last_sold_favorite_car;
                            if (lastSoldFavoriteCar != null && lastSoldFavoriteCar.checkModelDataVaild()) {
                                favoriteCars.add(lastSoldFavoriteCar);
                            }

                            // Invalid entries are removed before the loop, so only validated cars
                            // are checked for sold state and type.
                            ValidationUtil.removeInvalidModels(response.favorite_car);
                            if (!CollectionUtils.isEmpty(response.favorite_car)) {
                                for (FavoriteCarDetail favoriteCar : response.favorite_car) {
                                    if (!favoriteCar.isSold()) {
                                        final int type = favoriteCar.getType();
                                        // 目前只处理收藏的几种车辆类型
                                        if (type == 1
                                                || type == 2
                                                || type == 3) {
                                            favoriteCars.add(favoriteCar);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * 清空收藏车辆
     */
    public void clearFavoriteCars() {
        // No event is posted when the list is already empty.
        if (!favoriteCars.isEmpty()) {
            favoriteCars.clear();
            EventDispatcher.post(new FavoriteChangedEvent());
        }
    }

    @NonNull
    public List<FavoriteCarDetail> getFavoriteCars() {
        return favoriteCars;
    }

    public static class FavoriteChangedEvent {

    }
}
