/*
 * Singleton that fetches home recommendations for the current city and login token and publishes
 * each result through a BehaviorSubject, so late subscribers receive the last list. A successful
 * response is cached through DataManager and logged as a "recommend" statistic event. A failed or
 * unsuccessful request falls back to the file cache when it is less than 24 hours old, and emits
 * null otherwise. An in-flight flag plus the last city and token let a repeated request be
 * skipped. A request with different values cancels the earlier one first.
 */
package com.zaldevan.carapp.data.recommend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.DateUtil;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Subscriber;

/**
 * 为你推荐的数据仓库。负责更新和管理为你推荐信息。
 */
public class RecommendRepository {
    private static final String KEY_CACHE = "recommend_car_info_cache";
    private static final String API_ACTION = "get_home_recommend_car_info";

    /**
     * Created eagerly at class initialization; getInstance always returns this object.
     */
    private static final RecommendRepository INSTANCE = new RecommendRepository();

    /**
     * True from the moment a request is issued until that request's stream terminates
     * (doAfterTerminate).
     */
    private boolean requestInFlight = false;

    /**
     * City and token of the latest issued request, compared against new calls to drop duplicates.
     */
    @Nullable
    private String cachedCity;
    @Nullable
    private String cachedLoginToken;

    /**
     * Replays the most recent list, which can be null, to every new subscriber.
     */
    private final rx.subjects.BehaviorSubject<List<RecommendCar>> recommendSubject = rx.subjects.BehaviorSubject.create();

    private RecommendRepository() {
    }

    public static RecommendRepository getInstance() {
        return INSTANCE;
    }

    public rx.Observable<List<RecommendCar>> observeRecommend() {
        // onTerminateDetach drops references to the subscriber once it unsubscribes or the stream
        // ends.
        return recommendSubject.asObservable().onTerminateDetach();
    }

    public void refresh() {
        // Reads the current city and login token on each call, so a change in either leads to a
        // new request.
        requestRecommend(LocationUtil.getCityOrDefault(), UserSession.getInstance().getLoginToken());
    }

    private void requestRecommend(String city, String loginToken) {
        LogUtil.logValue("WBAgent", "Begin fetch home recommend car info");
        final Map<String, String> params = new HashMap<>();
        // Same city and token while a request is running means the result is already on its way,
        // so nothing new is sent.
        if (isRequestInFlight(city, loginToken)) {
            // 忽略相同的请求。
            return;
        }
        // Recorded before issuing, so the next call compares against this request rather than the
        // earlier one.
        cachedCity = city;
        cachedLoginToken = loginToken;
        // Reached only with a request running for a different city or token. That request is
        // cancelled by its action tag before a new one is sent under the same tag.
        if (requestInFlight) {
            // 当前有请求，先取消。
            ApiUrls.cancelRequests(API_ACTION);
        }
        params.put("city", city);
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        params.put("login_token", loginToken);
        // Cleared by doAfterTerminate on completion or error.
        requestInFlight = true;
        ApiUrls.request(ApiUrls.recommendListUrl, params, API_ACTION, 0,
                RecommendCarsResponse.class)
                .doAfterTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        requestInFlight = false;
                    }
                })
                .subscribe(new Subscriber<RecommendCarsResponse>() {
                    @Override
                    public void onNext(RecommendCarsResponse response) {
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parse errors fall back to the cached list instead of leaving
                        // subscribers without data.
                        loadCachedRecommend();
                    }

                    public void onResponse(RecommendCarsResponse response) {
                        // A null or unsuccessful response is handled like an error.
                        if (response == null || !response.isSuccess()) {
                            loadCachedRecommend();
                            return;
                        }
                        trackRecommendLoaded(response);
                        // The cache is written before emitting, so the list subscribers see is the
                        // one a later fallback would load. A null recommend is stored and emitted
                        // as is.
                        DataManager.getInstance().put(KEY_CACHE, response.recommend);
                        recommendSubject.onNext(response.recommend);
                    }
                });
    }

    private boolean isRequestInFlight(String city, String loginToken) {
        // Requires both the running flag and an exact match. TextUtils.equals treats two nulls as
        // equal.
        return requestInFlight && TextUtils.equals(cachedCity, city) && TextUtils.equals(cachedLoginToken, loginToken);
    }

    private void loadCachedRecommend() {
        DataManager.getInstance().<List<RecommendCar>>get(KEY_CACHE,
                new com.google.gson.reflect.TypeToken<List<RecommendCar>>() {
                }.getType())
                .filter(new Func1<DataEntry<List<RecommendCar>>, Boolean>() {
                    // 只取文件缓存。
                    @Override
                    public Boolean call(DataEntry<List<RecommendCar>> entry) {
                        // Only entries read from file pass. If DataManager yields no file entry,
                        // nothing is emitted and subscribers keep their previous value.
                        return entry.source == DataSourceType.FILE;
                    }
                })
                .subscribe(new Subscriber<DataEntry<List<RecommendCar>>>() {
                    @Override
                    public void onNext(DataEntry<List<RecommendCar>> entry) {
                        onEntry(entry);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A cache read error deletes the entry and emits null, so observers clear
                        // rather than wait.
                        DataManager.getInstance().remove(KEY_CACHE);
                        recommendSubject.onNext(null);
                    }

                    public void onEntry(DataEntry<List<RecommendCar>> entry) {
                        // Entries older than 24 hours emit null instead of stale cars.
                        if (DateUtil.isWithinLast24Hours(entry.date)) {
                            recommendSubject.onNext(entry.content);
                        } else {
                            recommendSubject.onNext(null);
                        }
                    }
                });
    }

    /**
     * Serialized by JsonUtil into the carid_recmd_list tracking field. Each instance pairs one car
     * id with its recmd string.
     */
    @NoProguard
    public static class CarRecmdEntry {
        /**
         * 车辆id。
         */
        private String carId;
        private String recmd;

        public CarRecmdEntry(String carId, String recmd) {
            this.carId = carId;
            this.recmd = recmd;
        }
    }

    private static void trackRecommendLoaded(@NonNull RecommendCarsResponse response) {
        // Repeats the caller's success check and also guards against a null list.
        if (!response.isSuccess() || null == response.recommend) {
            return;
        }
        List<RecommendCar> carList = response.recommend;

        Map<String, String> params = new ArrayMap<>();
        params.put("start", "0");
        // row counts every list element, including cars skipped below. With 10 cars of which 2
        // have empty ids, row is "10" while both id lists hold 8 entries.
        params.put("row", String.valueOf(carList.size()));
        params.put("page_name", "首页");

        List<CarRecmdEntry> carIdRecmdList = new ArrayList<>();
        List<String> carIdList = new ArrayList<>();
        for (RecommendCar car : carList) {
            // Null cars and cars without an id are left out; a null recmd is sent as "".
            if (null != car && !TextUtils.isEmpty(car.getCarID())) {
                carIdRecmdList.add(new CarRecmdEntry(car.getCarID(),
                        car.getRecmd() == null ? "" : car.getRecmd()));
                carIdList.add(car.getCarID());
            }
        }
        params.put("carid_recmd_list", JsonUtil.toJson(carIdRecmdList));
        params.put("car_id_list", JsonUtil.toJson(carIdList));
        params.put("type", String.valueOf(response.type));

        StatisticUtils.logEventWithParams("recommend", params);
    }

    /**
     * Response shape: the car list plus a type value that is forwarded to the tracking event.
     */
    @NoProguard
    public static class RecommendCarsResponse extends BaseResponse {
        @Nullable
        public List<RecommendCar> recommend;
        public int type;
    }
}
