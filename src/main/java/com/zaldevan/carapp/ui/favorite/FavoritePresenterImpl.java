/*
 * Keeps favorite and recommended cars in memory, deduplicated through a shared id set, and pushes
 * a freshly built row list to the attached view after each change. Favorites are paged first; once
 * the server marks recommendations as available and favorites exist, load-more pages through
 * recommendations instead. Deletions are only requested from FavoriteManager and are applied
 * locally when the matching event reaches the subscriber registered in attachView. detachView
 * stores the favorites under the cache key that loadCache reads back.
 */
package com.zaldevan.carapp.ui.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryEntry;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.data.favorite.response.FetchFavoriteCarsDetailResponse;
import com.zaldevan.carapp.data.httpdataCtrl.FetchRecommendInfoCtrl;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.common.ListFooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * Implementation class for FavoritePresenter
 */
public class FavoritePresenterImpl implements FavoritePresenter {
    private static final String fetchTag = "favorite_fetch_data_tag";
    @NonNull
    private final List<FavoriteCarDetail> cars = new ArrayList<>();
    private final List<FavoriteCarDetail> recommendCars = new ArrayList<>();
    /**
     * Set after each successful favorites response and cleared by every full refresh; while true,
     * load-more fetches recommendations.
     */
    private boolean showRecommend = false;
    /**
     * Holds ids from both lists, so a car already in favorites is not added again as a
     * recommendation, and a repeated car in a later page is skipped.
     */
    private final Set<String> carIds = new HashSet<>();
    @Nullable
    private FavoriteView mView;
    private FavoriteEventSubscriber eventSubscriber = new FavoriteEventSubscriber();

    @Override
    public void refresh(boolean isRefresh) {
        // A full refresh starts at 0, and load-more continues from the list being paged. Example:
        // with 20 favorites and no recommendations the next fetch starts at 20; after switching,
        // with 10 recommendations it starts at 10.
        int from = 0;
        if (isRefresh) {
            // Resetting the flag sends a refresh back to the favorites feed even while
            // recommendations were showing.
            showRecommend = false;
        } else if (showRecommend) {
            from = recommendCars.size();
        } else {
            from = cars.size();
        }

        if (showRecommend) {
            fetchRecommendCars(from);
        } else {
            fetchFavoriteCars(isRefresh, from);
        }
    }

    private void fetchRecommendCars(final int from) {
        LogUtil.logValue("fetchFavoriteCars recommend", from);
        FetchRecommendInfoCtrl.fetchRecommend
                (from, new ApiCallback<FetchRecommendInfoCtrl.RecommendCarsResponse>() {
                    @Override
                    public void onSuccess(
                            @Nullable FetchRecommendInfoCtrl.RecommendCarsResponse data) {
                        super.onSuccess(data);
                        // A missing or unsuccessful body is handled like a network error.
                        if (data == null || !data.isSuccess()) {
                            notifyLoadFailed();
                            return;
                        }
                        boolean hasNew = false;
                        if (data.getRecommend() != null) {
                            for (FavoriteCarDetail car : data.getRecommend()) {
                                if (!carIds.contains(car.id)) {
                                    carIds.add(car.id);
                                    recommendCars.add(car);
                                    hasNew = true;
                                }
                            }
                            // The view is rebuilt whenever a recommendation list came back, even
                            // if every car in it was a duplicate.
                            notifyView();
                        }
                        // A page that adds no new car sets the footer to Fail, the same state an
                        // error produces.
                        showState(hasNew ? ListFooter.ListFooterState.Idle :
                                ListFooter.ListFooterState.Fail);
                    }

                    @Override
                    public void onError(@NonNull ApiErrorCodes.RequestError error) {
                        super.onError(error);
                        notifyLoadFailed();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and error, so the loading indicator is always
                        // hidden.
                        hideLoading();
                    }
                }, fetchTag);
    }

    private void fetchFavoriteCars(final boolean isRefresh, final int from) {
        LogUtil.logValue("fetchFavoriteCars", from);
        // Favorites are requested 20 at a time from the computed offset.
        FavoriteManager.getInstance().fetchFavoriteDetails(from, 20)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object favoriteCarsDetailResponse) {
                        // The cast assumes the stream emits this response type; anything else
                        // throws ClassCastException inside onNext.
                        FetchFavoriteCarsDetailResponse data =
                                (FetchFavoriteCarsDetailResponse) favoriteCarsDetailResponse;
                        handleResponse(data);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyLoadFailed();
                        hideLoading();
                    }

                    public void handleResponse(FetchFavoriteCarsDetailResponse data) {
                        // With no view attached, the response is dropped and the lists stay
                        // unchanged.
                        if (null != mView) {
                            if (data != null && data.isSuccess()) {
                                // The lists are cleared only after a successful refresh response,
                                // so a failed refresh leaves the old rows on screen.
                                if (isRefresh) {
                                    cars.clear();
                                    recommendCars.clear();
                                    carIds.clear();
                                }
                                List<FavoriteCarDetail> temp = data.favorite_car;
                                if (temp != null && !temp.isEmpty()) {
                                    for (FavoriteCarDetail car : temp) {
                                        if (!carIds.contains(car.id)) {
                                            carIds.add(car.id);
                                            cars.add(car);
                                        }
                                    }
                                }
                                // Recommendations need at least one favorite: a server flag of
                                // true with zero favorites leaves showRecommend false.
                                showRecommend = data.isRecommend_get() && !cars.isEmpty();
                                notifyView();
                                mView.setEmptyMode(true);
                                showState(ListFooter.ListFooterState.Idle);
                                if (showRecommend) {
                                    // Replaces the Idle footer just set with Loading when the next
                                    // load-more will fetch recommendations.
                                    mView.showError(ListFooter.ListFooterState.Loading);
                                }
                            } else {
                                notifyLoadFailed();
                            }
                        }
                    }
                });

    }

    @Override
    public void deleteCar(@NonNull String carId) {
        // Only sends the request; the local list changes when FavoriteEventSubscriber receives the
        // result event.
        FavoriteManager.getInstance().removeFavorite(BookmarkSource.FAVORITE_PAGE, carId, "收藏列表页");
    }

    @Override
    public void clearAllCars() {
        // The subscriber compares event names with this id and "clear_sold_car_id" to tell clear
        // operations from single deletions.
        FavoriteManager.getInstance().removeFavorite(BookmarkSource.FAVORITE_PAGE, "clear_all_car_id", "收藏列表页");
    }

    @Override
    public void clearSoldCars() {
        FavoriteManager.getInstance().removeFavorite(BookmarkSource.FAVORITE_PAGE, "clear_sold_car_id", "收藏列表页");
    }

    @Override
    public void attachView(FavoriteView view) {
        mView = view;
        // Paired with unregister in detachView; events arriving while registered may call
        // removeCars.
        EventDispatcher.register(eventSubscriber);
    }

    @Override
    public void detachView() {
        EventDispatcher.unregister(eventSubscriber);
        mView = null;
        // Only favorites are cached, not recommendations, under the same key that loadCache reads.
        DataManager.getInstance().put("favorite_cache_data_key", cars);
    }

    private void removeCars(boolean clearAll, boolean clearSold, String id) {
        boolean needRefresh = false;
        if (clearAll) {
            // This local list shadows the field; only favorite ids are removed, so recommendation
            // ids stay in the set.
            List<String> carIds = new ArrayList<>();
            for (FavoriteCarDetail car : cars) {
                carIds.add(car.getCarID());
            }
            cars.clear();
            this.carIds.removeAll(carIds);
        } else if (clearSold) {
            List<FavoriteCarDetail> temp = new ArrayList<>();
            List<String> carIds = new ArrayList<>();
            for (FavoriteCarDetail car : cars) {
                if (car.isSold()) {
                    temp.add(car);
                    carIds.add(car.getCarID());
                }
            }
            cars.removeAll(temp);
            this.carIds.removeAll(carIds);
        } else {
            // A single deletion removes the first car whose id matches and stops.
            for (int i = 0; i < cars.size(); i++) {
                String carId = cars.get(i).getCarID();
                if (TextUtils.equals(id, carId)) {
                    cars.remove(i);
                    this.carIds.remove(carId);
                    break;
                }
            }
        }
        // Refreshes only if a non-clear-all removal emptied the favorites while no recommendations
        // are being paged. Example: deleting the last favorite with showRecommend false reloads
        // page 0 with the loading indicator shown, while a clear-all does not reload.
        needRefresh = !clearAll && cars.isEmpty() && !showRecommend;
        notifyView();
        if (needRefresh) {
            if (null != mView) {
                refresh(true);
                mView.showLoading(true);
            }
        }
    }

    @NonNull
    private List<FavoriteItem> buildItems(@Nullable List<FavoriteCarDetail> favoriteCarDetails,
                                          @Nullable List<FavoriteCarDetail> recommendDetails) {
        List<FavoriteItem> items = new ArrayList<>();
        // With no favorites the result is empty, so recommendations are never shown on their own.
        if (favoriteCarDetails != null && !favoriteCarDetails.isEmpty()) {
            List<FavoriteCarDetail> recentCarDetails = new ArrayList<>();
            List<FavoriteCarDetail> invalidCarDetails = new ArrayList<>();
            for (FavoriteCarDetail favoriteCarDetail : favoriteCarDetails) {
                if (favoriteCarDetail.isSold()) {
                    invalidCarDetails.add(favoriteCarDetail);
                } else {
                    recentCarDetails.add(favoriteCarDetail);
                }
            }
            //展现已收藏
            if (!recentCarDetails.isEmpty()) {
                for (FavoriteCarDetail recentCarDetail : recentCarDetails) {
                    // Each active favorite is preceded by its own type-9 row, while the sold and
                    // recommended sections get one header each (1 and 5). Example: two active and
                    // one sold car give 9, 7/8, 9, 7/8, 1, 2.
                    items.add(new FavoriteItem(9, null));
                    // A car with detail type 0 becomes row type 7; any other detail type becomes
                    // 8.
                    items.add(new FavoriteItem(recentCarDetail.type == 0 ? 7 : 8, recentCarDetail));
                }
            }
            //展现失效车源
            if (!invalidCarDetails.isEmpty()) {
                items.add(new FavoriteItem(1, null));
                for (FavoriteCarDetail invalidCarDetail : invalidCarDetails) {
                    items.add(new FavoriteItem(2, invalidCarDetail));
                }
            }
            //展现推荐列表
            if (recommendDetails != null && !recommendDetails.isEmpty()) {
                items.add(new FavoriteItem(5, null));
                for (FavoriteCarDetail recommendDetail : recommendDetails) {
                    items.add(new FavoriteItem(6, recommendDetail));
                }
            }
        }
        return items;
    }

    @Override
    public void loadCache() {
        // The in-memory lists are cleared on subscribe, before any cached entry arrives.
        DataManager.getInstance().get("favorite_cache_data_key", new com.google.gson.reflect.TypeToken<List<FavoriteCarDetail>>() {
        }.getType()).doOnSubscribe(new rx.functions.Action0() {
            @Override
            public void call() {
                cars.clear();
                recommendCars.clear();
                carIds.clear();
            }
        }).subscribe(new Subscriber<Object>() {

            @Override
            public void onNext(Object favoriteCarDetailDataEntry) {
                DataEntry<List<FavoriteCarDetail>> dataEntry = (DataEntry<List<FavoriteCarDetail>>) favoriteCarDetailDataEntry;
                handleCache(dataEntry);
            }

            @Override
            public void onCompleted() {
                if (null != mView) {
                    // Cached rows go to setData rather than showItems, and never include
                    // recommendations.
                    mView.setData(buildItems(cars, null));
                }
            }

            @Override
            public void onError(Throwable e) {
                // recommendCars was already emptied on subscribe, so after an error every list is
                // empty and the view receives null.
                cars.clear();
                carIds.clear();
                if (mView != null) {
                    mView.setData(null);
                }
            }

            public void handleCache(DataEntry<List<FavoriteCarDetail>> dataEntry) {
                if (dataEntry != null && !CollectionUtils.isEmpty(dataEntry.content)) {
                    for (FavoriteCarDetail car : dataEntry.content) {
                        // Set.add returns false for an id already seen, so duplicate cached cars
                        // are skipped.
                        if (carIds.add(car.getCarID())) {
                            cars.add(car);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every row from both lists on each change instead of patching the existing rows.
     */
    private void notifyView() {
        if (mView != null) {
            mView.showItems(buildItems(cars, recommendCars));
        }
    }

    private void notifyLoadFailed() {
        if (mView != null) {
            // A failure turns off empty mode and sets the footer to Fail, even with no view
            // attached.
            mView.setEmptyMode(false);
        }
        showState(ListFooter.ListFooterState.Fail);
    }

    private void hideLoading() {
        if (mView != null) {
            mView.showLoading(false);
        }
    }


    private void showState(ListFooter.ListFooterState state) {
        if (mView != null) {
            mView.showError(state);
        }
    }

    /**
     * Favorite page event subscriber
     */
    private class FavoriteEventSubscriber {
        /**
         * Reads the event as a removal result: name is the removed id or a clear id, visible marks
         * success, and group is the page that made the request.
         */
        public void onEventMainThread(FilterHistoryEntry filterHistoryEntry) {
            // Entries marked selected are ignored entirely.
            if (filterHistoryEntry.selected) {
                return;
            }
            boolean clearAll = TextUtils.equals(filterHistoryEntry.name, "clear_all_car_id");
            boolean clearOff = TextUtils.equals(filterHistoryEntry.name, "clear_sold_car_id");
            // Successful removals update the local lists whichever page requested them; toasts are
            // shown only for requests from this page while a view is attached.
            if (filterHistoryEntry.visible) {
                removeCars(clearAll, clearOff, filterHistoryEntry.name);
            }
            if (filterHistoryEntry.group != BookmarkSource.FAVORITE_PAGE) {
                return;
            }
            if (null == mView) {
                return;
            }
            int resId;
            // Clear operations get clear success or fail messages, and single deletions get delete
            // messages.
            if (clearAll || clearOff) {
                if (filterHistoryEntry.visible) {
                    resId = R.string.common_clear_success;
                } else {
                    resId = R.string.common_clear_fail;
                }
            } else if (filterHistoryEntry.visible) {
                resId = R.string.delete_success;
            } else {
                resId = R.string.delete_fail;
            }
            if (filterHistoryEntry.visible) {
                ToastUtil.showFailToast(resId);
            } else {
                ToastUtil.showFailToast(resId);
            }
        }
    }
}
