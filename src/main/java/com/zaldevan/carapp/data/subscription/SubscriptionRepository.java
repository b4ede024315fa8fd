/*
 * Keeps the logged-in user's most recent valid subscription in memory and posts
 * SubscriptionChangedEvent whenever it changes. fetchSubscriptions asks the server for the first
 * page of up to 20 subscriptions for the current city. It drops a failed response, removes entries
 * with no filter, and stores the first entry that is left. A private listener fetches again on
 * login or after a subscribe result, and clears the cached value on logout.
 */
package com.zaldevan.carapp.data.subscription;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.business.subscription.event.SubscriptionChangedEvent;
import com.zaldevan.carapp.carlistpage.presenter.SubscribePresenter;
import com.zaldevan.carapp.data.subscription.model.SubscriptionInfo;
import com.zaldevan.carapp.data.subscription.response.SubscriptionListResponse;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

/**
 * 订阅
 */
public class SubscriptionRepository {
    private static final String TAG = "SubscriptionRepository";

    /**
     * The holder idiom builds INSTANCE lazily: the JVM initializes this nested class only on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static final SubscriptionRepository INSTANCE = new SubscriptionRepository();
    }

    /**
     * eventListener is declared further down, but field initializers run before the constructor
     * body, so it is already non-null when registered here.
     */
    private SubscriptionRepository() {
        EventDispatcher.register(eventListener);
    }

    public static SubscriptionRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null before the first successful fetch, after logout, and when the server returns no entry
     * that passes validation.
     */
    @Nullable
    private SubscriptionInfo latestSubscription;

    /**
     * Does nothing while logged out. Each call first cancels requests under TAG and then starts a
     * new one, so a later call replaces an earlier request that is still running rather than
     * adding to it.
     */
    @UiThread
    public void fetchSubscriptions() {
        if (UserSession.getInstance().isLogin()) {
            ApiUrls.cancelRequests(TAG);

            Map<String, String> params = new ArrayMap<>();
            RequestHelper.addLoginToken(params);
            params.put("rows", String.valueOf(20));
            params.put("start", String.valueOf(0));
            params.put("city", LocationUtil.getCityOrDefault());
            ApiUrls.request(
                    ApiUrls.subscriptionDetailUrl,
                    params,
                    TAG,
                    0,
                    SubscriptionListResponse.class)
                    .filter(new Func1<SubscriptionListResponse, Boolean>() {
                @Override
                public Boolean call(SubscriptionListResponse response) {
                    // A null or unsuccessful response is dropped here, so onNext never runs and
                    // latestSubscription keeps its previous value.
                    return response != null && response.isSuccess();
                }
            }).map(new Func1<SubscriptionListResponse, List<SubscriptionInfo>>() {
                @Override
                public List<SubscriptionInfo> call(SubscriptionListResponse response) {
                    return response.subscriptions;
                }
            }).doOnNext(new Action1<List<SubscriptionInfo>>() {
                @Override
                public void call(List<SubscriptionInfo> list) {
                    // Removes the entries that fail validation from the list itself. For
                    // SubscriptionInfo that means a null or empty filter map.
                    ValidationUtil.removeInvalidModels(list);
                }
            }).map(new Func1<List<SubscriptionInfo>, SubscriptionInfo>() {
                @Override
                public SubscriptionInfo call(List<SubscriptionInfo> list) {
                    // An empty list maps to null, which onNext stores, clearing the cache and
                    // still posting the event. Example: if the server returns three entries and
                    // the first has an empty filter map, validation removes it and the second
                    // becomes the latest.
                    if (CollectionUtils.isEmpty(list)) {
                        return null;
                    }

                    return list.get(0);
                }
            }).subscribe(new Subscriber<SubscriptionInfo>() {
                @Override
                public void onNext(SubscriptionInfo subscription) {
                    setLatestSubscription(subscription);
                }

                // Errors are ignored, so the cached subscription stays as it was.
                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onCompleted() {

                }
            });
        }
    }

    /**
     * Every call posts SubscriptionChangedEvent, even when the new value is the same as the old
     * one.
     */
    public void setLatestSubscription(SubscriptionInfo latestSubscription) {
        this.latestSubscription = latestSubscription;
        EventDispatcher.post(new SubscriptionChangedEvent());
    }

    @Nullable
    public SubscriptionInfo getLatestSubscription() {
        return latestSubscription;
    }

    private SubscriptionEventListener eventListener = new SubscriptionEventListener();

    private class SubscriptionEventListener {

        /**
         * A login triggers a fresh fetch. A logout clears the field directly and posts the same
         * event that setLatestSubscription would post.
         */
        public void onEventMainThread(LoginEvent event) {
            if (event.isLogin) {
                fetchSubscriptions();
            } else {
                latestSubscription = null;
                EventDispatcher.post(new SubscriptionChangedEvent());
            }
        }

        /**
         * After a subscribe result, fetching again lets the cached entry reflect what the server
         * now holds.
         */
        public void onEventMainThread(SubscribePresenter.SubscribeResult event) {
            fetchSubscriptions();
        }
    }
}
