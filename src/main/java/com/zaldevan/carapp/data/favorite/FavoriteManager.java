/*
 * Keeps an in-memory map of the user's favourite cars keyed by car id, sends add and remove calls
 * to the server, and reports their outcome as events. Server fetches through FavoriteApi fill
 * cachedFavorites: refreshFavorites replaces it wholesale, and the detail fetches merge entries
 * from each page. isFavorite answers from that cache. addFavorite and removeFavorite refuse a
 * second operation on the same id through pendingOperations, which holds an entry from
 * subscription until the request ends, and they post a FilterHistoryEntry with the result. A login
 * event triggers a refresh; a logout empties the cache, posts a placeholder event and removes the
 * DataManager entry under cacheDataKey.
 */
package com.zaldevan.carapp.data.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkStatus;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryEntry;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryPlaceholder;
import com.zaldevan.carapp.data.favorite.model.FavoriteCar;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.data.favorite.response.CheckIfFavoriteCarResponse;
import com.zaldevan.carapp.data.favorite.response.FetchFavoriteCarsDetailResponse;
import com.zaldevan.carapp.data.favorite.response.OperateFavoriteCarResponse;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;

public class FavoriteManager {
    /**
     * Car id to favourite. isFavorite answers from this map, and removeFavorite takes the action
     * ids it sends from here.
     */
    private final Map<String, FavoriteCar> cachedFavorites = new HashMap<>();

    /**
     * Car id to in-flight add or remove. An entry exists from subscription until termination and
     * makes further add or remove calls for that id return false.
     */
    private Map<String, BookmarkStatus> pendingOperations = new HashMap<String, BookmarkStatus>();
    /**
     * Registered once in the private constructor, so the single instance receives login events for
     * as long as it exists.
     */
    private LoginStateSubscriber loginStateSubscriber = new LoginStateSubscriber();

    /**
     * The holder class creates the instance on first access; class initialisation guarantees it is
     * created once, even across threads.
     */
    public static FavoriteManager getInstance() {
        return InstanceHolder.instance;
    }

    private FavoriteManager() {
        EventDispatcher.register(loginStateSubscriber);
    }

    public static final String favoriteTag = "favorite";

    public static final String cacheDataKey = "favorite_cache_data_key";
    /**
     * Special carId values for removeFavorite that stand for clearing all sold favourites or all
     * favourites instead of naming one car.
     */
    public static final String clearSoldKey = "clear_sold_car_id";
    public static final String clearAllKey = "clear_all_car_id";

    /**
     * Does nothing when logged out. On a result it replaces the whole cache, and an empty list
     * clears it. Errors, a failed response among them, are only logged and leave the cache as it
     * was.
     */
    @UiThread
    public void refreshFavorites() {
        if (UserSession.getInstance().isLogin()) {
            FavoriteApi.fetchFavoriteList().subscribe(new Subscriber<List<FavoriteCar>>() {
                @Override
                public void onNext(List<FavoriteCar> cars) {
                    handleFavorites(cars);
                }

                // The placeholder is posted only when the stream completes; the error path posts
                // nothing.
                @Override
                public void onCompleted() {
                    // 抛出一个占位事件
                    EventDispatcher.post(new FilterHistoryPlaceholder());
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtil.logValue(favoriteTag, "fetchFavoriteCars error: " + throwable.toString());
                }

                public void handleFavorites(List<FavoriteCar> favoriteCars) {
                    // Invalid models are dropped before the clear, so the cache ends up holding
                    // exactly the valid cars of the latest list.
                    ValidationUtil.removeInvalidModels(favoriteCars);
                    cachedFavorites.clear();
                    for (FavoriteCar car : favoriteCars) {
                        // Keyed by car id, so a duplicate id later in the list overwrites the
                        // earlier entry.
                        cachedFavorites.put(car.id, car);
                    }
                }
            });
        }
    }

    /**
     * Merges each valid car of the page into the cache without clearing it, so paging adds entries
     * rather than replacing them. A failed response or a null list leaves the cache unchanged, and
     * the response reaches the caller either way.
     */
    @UiThread
    public Observable<FetchFavoriteCarsDetailResponse> fetchFavoriteDetails(int start, int rows) {
        int sort = FavoriteApi.SORT_DEFAULT;
        return FavoriteApi.fetchFavoriteDetails(start, rows, sort)
                .doOnNext(new Action1<FetchFavoriteCarsDetailResponse>() {
                    @Override
                    public void call(FetchFavoriteCarsDetailResponse response) {
                        if (response != null && response.isSuccess()
                                && response.favorite_car != null) {
                            ValidationUtil.removeInvalidModels(response.favorite_car);
                            for (FavoriteCarDetail carDetail : response.favorite_car) {
                                // Only id, action_id and sold are kept from the detail, the same
                                // three fields an add creates.
                                FavoriteManager.this.cachedFavorites.put(carDetail.id, new FavoriteCar(carDetail.id, carDetail.action_id, carDetail.sold));
                            }
                        }
                    }
                });
    }

    /**
     * Asks for the first rows from start 0 in last-sold order. The single last_sold_favorite_car
     * and each list entry are validated one by one and merged in; nothing is removed from the
     * cache.
     */
    @UiThread
    public Observable<FetchFavoriteCarsDetailResponse> fetchLastSoldFavoriteDetail(int rows) {
        int sort = FavoriteApi.SORT_LAST_SOLD;
        return FavoriteApi.fetchFavoriteDetails(0, rows, sort)
                .doOnNext(new Action1<FetchFavoriteCarsDetailResponse>() {
                    @Override
                    public void call(FetchFavoriteCarsDetailResponse response) {
                        if (response != null && response.isSuccess()) {
                            // 最新数据
                            FavoriteCarDetail lastSoldFavoriteCar = response.last_sold_favorite_car;
                            if (lastSoldFavoriteCar != null && lastSoldFavoriteCar.checkModelDataVaild()) {
                                FavoriteManager.this.cachedFavorites.put(lastSoldFavoriteCar.id, new FavoriteCar(lastSoldFavoriteCar.id, lastSoldFavoriteCar.action_id, lastSoldFavoriteCar.sold));
                            }
                            // 支持其余的数据缓存
                            if (!CollectionUtils.isEmpty(response.favorite_car)) {
                                for (FavoriteCarDetail carDetail : response.favorite_car) {
                                    if (carDetail != null && carDetail.checkModelDataVaild()) {
                                        FavoriteManager.this.cachedFavorites.put(carDetail.id, new FavoriteCar(carDetail.id, carDetail.action_id, carDetail.sold));
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server directly and neither reads nor updates the cache.
     */
    public Observable<CheckIfFavoriteCarResponse> checkIfFavorite(@NonNull final String carId) {
        return FavoriteApi.checkFavorite(carId);
    }

    /**
     * Returns true when a request was started. It returns false when the car is already cached as
     * a favourite or already has an operation in flight. The outcome arrives later as a
     * FilterHistoryEntry with the add flag set.
     */
    @UiThread
    public boolean addFavorite(BookmarkSource bookmarkSource, @NonNull final String carId, @NonNull final String pageName) {
        if (!isPending(carId) && !cachedFavorites.containsKey(carId)) {
            // The pending entry is created in doOnSubscribe, so it exists exactly while the
            // request runs. doOnTerminate removes it after both completion and error.
            FavoriteApi.addFavorite(carId, pageName).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    BookmarkStatus status = new BookmarkStatus();
                    status.carId = carId;
                    status.collected = true;
                    pendingOperations.put(carId, status);
                }
            }).doOnTerminate(new Action0() {
                @Override
                public void call() {
                    pendingOperations.remove(carId);
                }
            }).subscribe(new Subscriber<OperateFavoriteCarResponse>() {
                @Override
                public void onNext(OperateFavoriteCarResponse response) {
                    handleResponse(response);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // Transport or parse errors post a failure with no notice message.
                    EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                            carId, true, false, null));
                }

                public void handleResponse(OperateFavoriteCarResponse response) {
                    if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.action_id)) {
                        // The new favourite is cached as not sold, with the returned action_id
                        // that a later removeFavorite sends. Without an action_id the add counts
                        // as failed even when isSuccess is true.
                        cachedFavorites.put(carId, new FavoriteCar(carId, response.action_id, "false"));
                        EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                                carId, true, true, response.notice_message));
                    } else {
                        EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                                carId, true, false,
                                response != null ? response.notice_message : null));
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Throws on an empty carId. It returns false when the car is pending or is neither cached nor
     * one of the two clear keys, and true once a request has started.
     */
    @UiThread
    public boolean removeFavorite(final BookmarkSource bookmarkSource,
                                  final String carId, final String pageName) {
        if (TextUtils.isEmpty(carId)) {
            throw new IllegalArgumentException("removeFavoriteCar require carId not empty");
        }

        if (!isPending(carId)) {
            // For example, carId clear_sold_car_id sets isClearAllSold. The cache lookup below
            // then finds nothing, actionId becomes empty, and the request carries type but no id.
            // For clear_all_car_id it carries neither.
            final boolean isClearAllSold = TextUtils.equals(carId, clearSoldKey);
            final boolean isClearAll = TextUtils.equals(carId, clearAllKey);

            if (cachedFavorites.containsKey(carId) || isClearAllSold || isClearAll) {
                final FavoriteCar favoriteCar = cachedFavorites.get(carId);
                final String actionId = favoriteCar != null ? favoriteCar.action_id : "";
                FavoriteApi.removeFavorite(actionId, pageName, isClearAllSold).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        BookmarkStatus status = new BookmarkStatus();
                        status.carId = carId;
                        status.collected = false;
                        // The pending entry uses carId even for the clear keys. So a second clear
                        // of the same kind is refused while one runs, but a single-car removal can
                        // still start alongside it.
                        pendingOperations.put(carId, status);
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        pendingOperations.remove(carId);
                    }
                }).subscribe(new Subscriber<OperateFavoriteCarResponse>() {
                    @Override
                    public void onNext(OperateFavoriteCarResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                                carId, false, false, null));
                    }

                    public void handleResponse(OperateFavoriteCarResponse response) {
                        if (response != null && response.isSuccess()) {
                            if (isClearAllSold) {
                                // Removing through the iterator is needed to delete while walking
                                // a HashMap; removing through the map itself would throw
                                // ConcurrentModificationException.
                                for (Iterator<Map.Entry<String, FavoriteCar>> iterator =
                                     cachedFavorites.entrySet().iterator();
                                     iterator.hasNext(); ) {
                                    Map.Entry<String, FavoriteCar> entry = iterator.next();
                                    FavoriteCar value = entry.getValue();
                                    if (value.isSold()) {
                                        iterator.remove();
                                    }
                                }
                            } else if (isClearAll) {
                                cachedFavorites.clear();
                            } else {
                                // A single car leaves the cache only after the server reports
                                // success; on failure it stays cached and isFavorite still returns
                                // true.
                                cachedFavorites.remove(carId);
                            }
                            EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                                    carId, false, true, response.notice_message));
                        } else {
                            EventDispatcher.post(new FilterHistoryEntry(bookmarkSource,
                                    carId, false, false, response != null ? response.notice_message : null));
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    public boolean isPending(String carId) {
        return pendingOperations.containsKey(carId);
    }

    /**
     * Reflects only the cache, so before the first successful refresh or after logout it returns
     * false for every car.
     */
    public boolean isFavorite(String carId) {
        return cachedFavorites.containsKey(carId);
    }

    private class LoginStateSubscriber {
        public void onEventMainThread(LoginEvent event) {
            // Login triggers refreshFavorites, which replaces the cache. Logout first clears the
            // cache, then posts the placeholder so listeners see it already empty, then removes
            // the stored data under cacheDataKey.
            if (event.isLogin) {
                refreshFavorites();
            } else {
                cachedFavorites.clear();
                // 抛出一个占位事件
                EventDispatcher.post(new FilterHistoryPlaceholder());
                DataManager.getInstance().remove(cacheDataKey);
            }
        }
    }

    private static final class InstanceHolder {
        private static final FavoriteManager instance = new FavoriteManager();
    }
}
