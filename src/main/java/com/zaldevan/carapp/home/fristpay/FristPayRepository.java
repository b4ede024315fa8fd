/*
 * Singleton that loads the first-pay info from the server and republishes it through a
 * BehaviorSubject, so each observer gets the latest value and every later one. refresh() requests
 * with the current city and login token. A successful body is written to DataManager and emitted.
 * A network error or unsuccessful response falls back to the cached copy, which is emitted when it
 * is under 24 hours old and replaced by null otherwise. The fetching flag together with cachedCity
 * and cachedToken suppresses a repeat request while one with the same arguments is still in
 * flight.
 */
package com.zaldevan.carapp.home.fristpay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class FristPayRepository {
    /**
     * Key of the DataManager cache entry; infoCacheKey instead tags the network request so it can
     * be cancelled.
     */
    private static final String cacheKey = "home_frist_pay_cache_key";
    private static final String infoCacheKey = "home_frist_pay_info";

    /**
     * Starts empty, so observers see nothing until the first fetch or cache read emits.
     */
    private final rx.subjects.BehaviorSubject<FristPayInfo> infoSubject = rx.subjects.BehaviorSubject.create();
    private static final FristPayRepository instance = new FristPayRepository();
    /**
     * Set when a request starts and cleared in doAfterTerminate, whether it succeeded or failed.
     */
    private boolean fetching = false;

    @Nullable
    private String cachedCity;
    @Nullable
    private String cachedToken;

    private FristPayRepository() {

    }

    public static FristPayRepository getInstance() {
        return instance;
    }

    public Observable<FristPayInfo> observeInfo() {
        // onTerminateDetach drops the link to a subscriber once it unsubscribes, so the singleton
        // subject does not keep a finished screen alive.
        return infoSubject.asObservable().onTerminateDetach();
    }

    public void refresh() {
        fetchInfo(LocationUtil.getCityOrDefault(), UserSession.getInstance().getLoginToken());
    }

    private void fetchInfo(String city, String token) {
        LogUtil.logValue("WBAgent", "Begin fetch home pay info");
        Map<String, String> params = new HashMap<>();
        // Example: with an A/T request in flight, refresh() with city A and token T does nothing,
        // while city B cancels the A request and starts a new one. With nothing in flight the call
        // always proceeds, even with the same arguments.
        if (!isSameRequest(city, token)) {
            cachedCity = city;
            cachedToken = token;
            //取消未完成的请求
            if (fetching) {
                // Cancels the request still tagged infoCacheKey before its replacement starts.
                ApiUrls.cancelRequests(infoCacheKey);
            }
            params.put("city", city);
            params.put("os", DeviceInfo.getInstance().getPlatform());
            params.put("uuid", DeviceInfo.getInstance().getUuid());
            params.put("login_token", token);
            fetching = true;
            ApiUrls.request(ApiUrls.recommendSeriesUrl, params, infoCacheKey, 0, HomeFristPayResponse.class)
                    .doAfterTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            // Runs only after onNext or onError has returned, so a cache fallback
                            // started from onError begins while fetching is still true.
                            fetching = false;
                        }
                    }).subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Failures fall back to the file cache, which pushes null when it is
                            // missing or expired.
                            loadFromCache();
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            // The cast relies on the response class passed to ApiUrls.request
                            // above.
                            HomeFristPayResponse response = (HomeFristPayResponse) baseResponse;
                            if (null != response && response.isSuccess()) {
                                // The body is cached before it is emitted so that a later failed
                                // request can fall back to it.
                                DataManager.getInstance().put(cacheKey, response.body);
                                infoSubject.onNext(response.body);
                            } else {
                                loadFromCache();
                            }
                        }
                    });
        }
    }

    private boolean isSameRequest(String city, String token) {
        // Only an in-flight request can count as the same. The cached arguments outlive the
        // request, and TextUtils.equals treats two nulls as equal.
        return fetching && TextUtils.equals(cachedCity, city) && TextUtils.equals(cachedToken, token);
    }

    private void loadFromCache() {
        com.google.gson.reflect.TypeToken<FristPayInfo> type = new com.google.gson.reflect.TypeToken<FristPayInfo>() {
        };
        // Only entries whose source is FILE pass; entries from any other source produce no
        // emission.
        DataManager.getInstance().<FristPayInfo>get(cacheKey, type.getType()).filter(new Func1<DataEntry<FristPayInfo>, Boolean>() {
            @Override
            public Boolean call(DataEntry<FristPayInfo> info) {
                return info.source == DataSourceType.FILE;
            }
        }).subscribe(new Subscriber<DataEntry<FristPayInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On a read error the entry is dropped and null is emitted, which hides the module
                // in the view.
                DataManager.getInstance().remove(cacheKey);
                infoSubject.onNext(null);
            }

            @Override
            public void onNext(DataEntry<FristPayInfo> entry) {
                // Example: an entry written 30 hours ago emits null; one written 2 hours ago emits
                // its content.
                if (DateUtil.isWithinLast24Hours(entry.date)) {
                    infoSubject.onNext(entry.content);
                } else {
                    infoSubject.onNext(null);
                }
            }
        });
    }

    @NoProguard
    public static class HomeFristPayResponse extends BaseResponse {
        @NonNull
        FristPayInfo body;
    }
}
