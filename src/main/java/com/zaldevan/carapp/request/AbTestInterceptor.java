/*
 * Holds back requests to a fixed list of URLs until the abtest data is fresh, then resends them
 * with updated parameters. prepare adds the current abtest JSON to matching requests. shouldQueue
 * parks a matching request in a shared set when the stored timestamp is missing or is six hours
 * old or more, and starts at most one refresh at a time. The refresh callback then either replays
 * the parked requests through RequestSender or fails them. The timestamp is written only when a
 * response for the participate URL passes through appendParams, and isAbTestFresh reads it from
 * SharedPreferences.
 */
package com.zaldevan.carapp.request;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.zaldevan.carapp.data.abtest.ABTest;
import com.zaldevan.carapp.data.abtest.ABTestManager;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.framework.request.error.HermesError;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbTestInterceptor extends DefaultRequestInterceptor{
    private final String tag = AbTestInterceptor.class.getSimpleName();
    /**
     * True while a refresh is in flight; compareAndSet in fetchAbTest lets only one caller start a
     * refresh.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Requests parked until the refresh ends; every access holds the lock on this instance, so
     * adding a request and the snapshot-and-clear in replayQueued or failQueued never interleave.
     */
    private Set<HermesRequest> pendingRequests = new HashSet<>();
    private static final String SP_NAME = "response_server_time";
    private static final String ABTEST_TIME_KEY = "abtest_response_server_time";
    /**
     * Six hours, that is 6 × 3,600,000 = 21,600,000 ms.
     */
    private static final Long CACHE_DURATION = 6 * DateUtils.HOUR_IN_MILLIS;

    /**
     * 需要检查是否刷新 abtest 的 api 接口列表
     */
    public List<String> abTestUrls;

    public AbTestInterceptor() {
        abTestUrls = new ArrayList<>();
        initUrls();
    }

    private void initUrls() {
        abTestUrls.add(ApiUrls.intentDefaultUrl);
        abTestUrls.add(ApiUrls.c1ExtraUrl);
        abTestUrls.add(ApiUrls.bargainUrl);
        abTestUrls.add(ApiUrls.buyerUrl);
        abTestUrls.add(ApiUrls.historyUrl);
        abTestUrls.add(ApiUrls.appointmentUrl);
        abTestUrls.add(ApiUrls.bargainAcceptanceUrl);

        abTestUrls.add(ApiUrls.c2ExtraUrl);
        abTestUrls.add(ApiUrls.installmentBaseUrl);
        abTestUrls.add(ApiUrls.installmentExtraUrl);

        abTestUrls.add(ApiUrls.activityJoinUrl);
    }

    @NonNull
    @Override
    public <T extends BaseResponse> HermesRequest<T> prepare(@NonNull HermesRequest<T> request) {
        // List.contains compares with equals, so only an exact URL string matches; the same path
        // with extra query text is not treated as an abtest URL.
        if (abTestUrls.contains(request.getUrl())) {
            request.getParams().put("abtest", ABTestManager.getInstance().getParamJson());
        }
        return request;
    }

    @Override
    public <T extends BaseResponse> boolean shouldQueue(@NonNull HermesRequest<T> request) {
        // Example: with the time marked at 10:00, a matching request at 15:00 passes straight
        // through, while one at 16:30 is parked and triggers a refresh.
        if (abTestUrls.contains(request.getUrl() ) && !isAbTestFresh()) {
            synchronized (this) {
                pendingRequests.add(request);
            }
            // Called after the add, so the request is already in the set even if the refresh
            // finishes before this method returns.
            fetchAbTest();
            // Returning true tells RequestSender not to dispatch the request now.
            return true;
        } else {
            return false;
        }
    }

    private void fetchAbTest() {
        // A request that arrives while a refresh is running only joins the set and waits for that
        // refresh's result.
        if (updating.compareAndSet(false, true)) {
            LogUtil.logValue(tag, "Begin update  abtest..................");
            ABTestManager.getInstance().refresh(new ABTestManager.ABTestListener() {
                @Override
                public void onComplete() {
                    // onComplete only clears the flag; parked requests are handled only by onError
                    // or onSuccess.
                    updating.set(false);
                }

                @Override
                public void onError(Throwable e) {
                    updating.set(false);
                    failQueued();
                }

                @Override
                public void onSuccess(List<ABTest> abTests) {
                    // The flag is cleared before the replay, so replayed copies that still find
                    // the data stale can start a new refresh.
                    updating.set(false);
                    replayQueued();
                }
            });
        }
    }

    public void replayQueued() {
        List<HermesRequest> requests;
        // Snapshot and clear under the lock, then send outside it, so requests parked during the
        // replay land in the emptied set for the next refresh.
        synchronized (this) {
            requests = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }
        RequestSender sender = RequestSender.getInstance();
        for (HermesRequest request : requests) {
            if (request != null) {
                //更新被缓存的网络请求的 abtest 参数
                request.getParams().put("abtest", ABTestManager.getInstance().getParamJson());
                // With the refreshed flag, RequestSender drops the original from its store and
                // sends a copy, which passes through the auth and abtest checks again.
                sender.sendWithFlag(request, true);
                LogUtil.logValue(tag, "try to re-request:" + request.getUrl());
                LogUtil.logValue(tag, "re-request params:" + request.getParams());
            }
        }
    }


    private void failQueued() {
        LogUtil.logValue(tag, "clear and fail replay request..................");
        List<HermesRequest> requests;
        // Same snapshot-and-clear as in replayQueued.
        synchronized (this) {
            requests = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }

        for (HermesRequest request : requests) {
            // Each parked request gets an error and is finished instead of being resent.
            request.deliverError(new RequestError(new HermesError()));
            request.finish();
        }
    }

    @Override
    public <T extends BaseResponse> Map<String, String> appendParams(@NonNull HermesRequest<T> request,
                                                                     @NonNull Map<String, String> params) {
        // Runs from InterceptorManager.processResponse with the response headers; the headers pass
        // through unchanged via super, and only the URL decides whether the time is recorded.
        if (ApiUrls.abtestParticipateUrl.equals(request.getUrl())) {
            markAbTestTime();
        }

        return super.appendParams(request, params);
    }

    public boolean isAbTestFresh() {
        SharedPreferences pref = CarApp.getInstance().getSharedPreferences( SP_NAME , 0);
        long time = pref.getLong(ABTEST_TIME_KEY, 0);
        // A stored 0 means never marked, so the data counts as stale. The strict < makes exactly
        // six hours stale. A stored time later than the current clock gives a negative difference
        // and counts as fresh.
        return time != 0 && System.currentTimeMillis() - time < CACHE_DURATION;
    }

    public void markAbTestTime() {
        long time = System.currentTimeMillis();
        SharedPreferences pref = CarApp.getInstance().getSharedPreferences(SP_NAME, 0);
        // apply() writes to disk asynchronously but updates the in-memory value at once, so an
        // isAbTestFresh call right after already sees the new time.
        pref.edit().putLong(ABTEST_TIME_KEY, time).apply();
    }
}
