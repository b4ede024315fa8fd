/*
 * Publishes the home headline list through one BehaviorSubject that observers reach via
 * getHeadlines. refresh reads the current city and login token and starts a network fetch,
 * skipping it when an identical fetch is still running and cancelling a running one with other
 * values. A successful response is cached in DataManager and emitted; an error or failed response
 * falls back to the cached copy, emitted only if it came from file and is under 24 hours old,
 * otherwise null is emitted.
 */
package com.zaldevan.carapp.data.headline;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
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
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.Subscriber;

public class HeadlineRepository {

    private static final String HOME_HEADLINE_ACTION = "get_home_headline_info";
    private static final String CACHE_KEY = "home_headline_info_cache_key";

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HeadlineRepository instance = new HeadlineRepository();

    public static HeadlineRepository getInstance() {
        return instance;
    }

    /**
     * Hold the values of the latest started fetch, compared by isSameRequest to drop duplicates.
     */
    @Nullable
    private String lastCity;
    @Nullable
    private String lastLoginToken;
    private boolean fetching = false;
    /**
     * A BehaviorSubject replays its latest item to each new subscriber, so an observer that
     * subscribes late still gets the last list or null.
     */
    private final BehaviorSubject<List<HeadlineItem>> headlineSubject = BehaviorSubject.create();

    private HeadlineRepository() {
    }

    /**
     * 获取头条数据
     *
     * @return 头条数据
     */
    public Observable<List<HeadlineItem>> getHeadlines() {
        // onTerminateDetach drops references between subscriber and upstream once the stream ends
        // or is unsubscribed.
        return headlineSubject.asObservable().onTerminateDetach();
    }

    /**
     * 刷新头条数据
     */
    public void refresh() {
        fetchHeadlines(LocationUtil.getCityOrDefault(),
                UserSession.getInstance().getLoginToken());
    }

    private void fetchHeadlines(final String city, final String loginToken) {
        LogUtil.logValue("WBAgent", "Begin fetch home headline info");
        Map<String, String> params = new HashMap<>();
        // Dedupe applies only while fetching is true: a repeat with the same city and token after
        // the previous call finished starts a new request.
        if (isSameRequest(city, loginToken)) {
            return;
        }

        lastCity = city;
        lastLoginToken = loginToken;
        // A running fetch for another city or token is cancelled through its action name before
        // the new one starts.
        if (fetching) {
            ApiUrls.cancelRequests(HOME_HEADLINE_ACTION);
        }

        params.put("city", city);
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        params.put("login_token", loginToken);

        // Set before the call and cleared in doAfterTerminate, so it stays true for the whole
        // request, success or error.
        fetching = true;
        ApiUrls.request(ApiUrls.headlinesUrl, params,
                HOME_HEADLINE_ACTION,
                0,
                HomeHeadlineResponse.class)
                .doAfterTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        fetching = false;
                    }
                })
                .subscribe(new Subscriber<HomeHeadlineResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadFromCache();
                    }

                    @Override
                    public void onNext(HomeHeadlineResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(HomeHeadlineResponse response) {
                        // A null or unsuccessful response is treated like an error; a successful
                        // one is cached before it is emitted, and response.data may itself be
                        // null.
                        if (response != null && response.isSuccess()) {
                            DataManager.getInstance().put(CACHE_KEY, response.data);
                            headlineSubject.onNext(response.data);
                        } else {
                            loadFromCache();
                        }
                    }
                });
    }

    private boolean isSameRequest(String city, String loginToken) {
        return fetching
                && TextUtils.equals(lastCity, city)
                && TextUtils.equals(lastLoginToken, loginToken);
    }


    /**
     * Entries from sources other than FILE are filtered out; if none remain, nothing is emitted
     * and observers keep the previous value. For example, a file entry dated 30 hours ago gives
     * null, one dated 2 hours ago gives its content.
     */
    private void loadFromCache() {
        DataManager
                .getInstance()
                .<List<HeadlineItem>>get(CACHE_KEY, new TypeToken<List<HeadlineItem>>() {
                }.getType())
                .filter(new Func1<DataEntry<List<HeadlineItem>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<HeadlineItem>> entry) {
                        return entry.source == DataSourceType.FILE;
                    }
                })
                .subscribe((Subscriber) new Subscriber<DataEntry<List<HeadlineItem>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed cache read removes the entry and emits null, so observers still
                        // receive a value.
                        DataManager.getInstance().remove(CACHE_KEY);
                        headlineSubject.onNext(null);
                    }

                    @Override
                    public void onNext(DataEntry<List<HeadlineItem>> entry) {
                        if (DateUtil.isWithinLast24Hours(entry.date)) {
                            headlineSubject.onNext(entry.content);
                        } else {
                            headlineSubject.onNext(null);
                        }
                    }
                });
    }

    @NoProguard
    public static class HomeHeadlineResponse extends BaseResponse {
        public int count;
        @Nullable
        public List<HeadlineItem> data;
    }
}
