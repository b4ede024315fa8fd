/*
 * Loads the daily recommendation list and the recommendation switch state from two endpoints. Each
 * request sends the selected cities as a comma-joined string, the platform, the device uuid and
 * the login token. Results go to a RecommendCallback that is held only through a WeakReference, so
 * a callback that has been collected silently receives nothing. Successful recommendation
 * responses are also stored in DataManager under cacheKey(home, date). Switch responses are
 * forwarded without checks or caching. Each fetch returns the Subscription, which the caller can
 * unsubscribe.
 */
package com.zaldevan.carapp.data.zdrecommend;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public class ZDRecommendRepository {
    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private final static ZDRecommendRepository INSTANCE = new ZDRecommendRepository();

    /**
     * Both methods get null when the request fails. onRecommendResult also gets null when the
     * response is unsuccessful.
     */
    public interface RecommendCallback {
        void onSwitchResult(ZDRecommendSwitchResponse switchResponse);

        /**
         * price echoes the price argument of the request, so the caller can tell which request a
         * result belongs to.
         */
        void onRecommendResult(String price, ZDRecommendResponse recommendResponse);
    }

    private final static String SWITCH_TAG = "get_recommend_switch";

    private final static String RECOMMEND_INFO_TAG = "get_zd_recommend_info";

    private ZDRecommendRepository() {

    }

    public static ZDRecommendRepository getInstance() {
        return INSTANCE;
    }

    /**
     * With date "d", home gives "d_home" and non-home gives "d". A null date gives "null_home"
     * with home but null without it.
     */
    public String cacheKey(boolean home, String date) {
        return home ? String.format("%s_home", date) : date;
    }

    /**
     * Reads the selected cities and the login token when called, then wraps the callback weakly
     * before the request starts.
     */
    public Subscription fetchRecommendInfo(String date, int page, String price,
                                           final boolean home, RecommendCallback callback) {
        WeakReference<RecommendCallback> weakCallback =
                new WeakReference<>(callback);

        String citiesStr = getSelectedCities();

        return requestRecommendInfo(
                citiesStr,
                date, page, price,
                UserSession.getInstance().getLoginToken(), home, weakCallback);
    }

    /**
     * Joins the selected cities with commas, so {"a","b"} becomes "a,b", in the set's iteration
     * order. An empty set, as judged by CollectionUtils.isEmpty, gives "".
     */
    public static String getSelectedCities() {
        Set<String> citiesSet = LocationUtil.getSelectCarCitiesOrDefault();
        String citiesStr;
        if (CollectionUtils.isEmpty(citiesSet)) {
            citiesStr = "";
        } else {
            List<String> selectedCities = new ArrayList<>(citiesSet);
            StringBuffer citiesStrBuffer = new StringBuffer();
            for (String city : selectedCities) {
                citiesStrBuffer.append(city).append(",");
            }
            // The else branch always has at least one city, so there is always a trailing comma
            // here to remove.
            citiesStrBuffer.deleteCharAt(citiesStrBuffer.length() - 1);

            citiesStr = citiesStrBuffer.toString();
        }

        return citiesStr;
    }

    /**
     * Sends the request and subscribes right away; no scheduler is applied here, so callbacks run
     * on whatever thread the Observable from ApiUrls.request delivers on.
     */
    private Subscription requestRecommendInfo(
            String selectedCities,
            final String date, final int page, final String price,
            String loginToken, final boolean home,
            final WeakReference<RecommendCallback> callbackRef) {
        LogUtil.logValue("WBAgent", "Begin fetch zd recommend info");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("selected_cities", selectedCities);
        parameters.put("os", DeviceInfo.getInstance().getPlatform());
        parameters.put("uuid", DeviceInfo.getInstance().getUuid());
        parameters.put("login_token", loginToken);
        parameters.put("date", date);
        // page is sent unchanged as "start"; the page size sent is always 20.
        parameters.put("start", String.valueOf(page));
        parameters.put("rows", String.valueOf(20));
        parameters.put("price", price);

        Observable<ZDRecommendResponse> recommendInfoRequest =
                ApiUrls.request(ApiUrls.dailyUrl, parameters,
                        RECOMMEND_INFO_TAG, 0, ZDRecommendResponse.class);
        return recommendInfoRequest.subscribe(new Subscriber<ZDRecommendResponse>() {
            @Override
            public void onNext(ZDRecommendResponse recommendResponse) {
                handleResponse(recommendResponse);
            }

            @Override
            public void onCompleted() {

            }

            // On a network or parsing error the callback still receives the echoed price, with a
            // null response.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Skips the call when no reference was passed or the callback has already been
                // collected.
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onRecommendResult(price, null);
                }
            }

            // The cache is written only for a non-null successful response, and it is written even
            // when the callback is gone. Anything else reaches the callback as null.
            public void handleResponse(ZDRecommendResponse recommendResponse) {
                String cacheKey = cacheKey(home, date);
                if (recommendResponse != null && recommendResponse.isSuccess()) {
                    DataManager.getInstance().put(
                            cacheKey,
                            recommendResponse);
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onRecommendResult(price, recommendResponse);
                    }
                } else {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onRecommendResult(price, null);
                    }
                }
            }
        });
    }

    /**
     * Same city and token reads as fetchRecommendInfo, but the request carries no date, page or
     * price.
     */
    public Subscription fetchRecommendSwitch(RecommendCallback callback) {
        WeakReference<RecommendCallback> weakCallback =
                new WeakReference<>(callback);
        String citiesStr = getSelectedCities();

        return requestRecommendSwitch(
                citiesStr,
                UserSession.getInstance().getLoginToken(), weakCallback);
    }

    /**
     * Unlike the recommendation request, the response is not checked or cached; the callback gets
     * whatever arrives, even an unsuccessful one.
     */
    private Subscription requestRecommendSwitch(String selectedCities,
                                                String loginToken,
                                                final WeakReference<RecommendCallback> callbackRef) {

        LogUtil.logValue("WBAgent", "Begin fetch recommend switch");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("selected_cities", selectedCities);
        parameters.put("os", DeviceInfo.getInstance().getPlatform());
        parameters.put("uuid", DeviceInfo.getInstance().getUuid());
        parameters.put("login_token", loginToken);

        Observable<ZDRecommendSwitchResponse> recommendSwitchRequest =
                ApiUrls.request(ApiUrls.dailySwitchUrl, parameters,
                        SWITCH_TAG, 0, ZDRecommendSwitchResponse.class);
        return recommendSwitchRequest
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Subscriber<ZDRecommendSwitchResponse>() {
                    @Override
                    public void onNext(ZDRecommendSwitchResponse switchResponse) {
                        handleSwitchResponse(switchResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Errors reach the callback as a null switch response.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onSwitchResult(null);
                        }
                    }

                    public void handleSwitchResponse(ZDRecommendSwitchResponse switchResponse) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onSwitchResult(switchResponse);
                        }
                    }
                });
    }

    /**
     * body may be null even in a successful response, so readers must check it.
     */
    @NoProguard
    public static class ZDRecommendResponse extends BaseResponse {
        public int type;
        public int count;

        @Nullable
        public List<ZDRecommendItem> body;
    }

    @NoProguard
    public static class ZDRecommendSwitchResponse extends BaseResponse {
        public boolean show_recommend;
        public String count_down_time;
        public String show_recommend_time;
        public long time;
        public List<ZDRecommendItem> docs;
        public List<String> history_show_recommend;
    }
}
