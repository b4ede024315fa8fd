/*
 * Holds one shared secret token and a set of requests waiting for it. Every request except the
 * token call itself is held back while no token exists or a refresh is running, and holding it
 * back starts a refresh. refreshToken sends one token request at a time, guarded by the refreshing
 * flag. On success, onTokenResponse stores the token and resends the pending requests that are not
 * canceled. On failure, it clears the token and fails each pending request with an
 * AuthFailureError. handleResponse holds a request back again when its response carries status
 * -300, so it is resent after the next refresh.
 */
package com.zaldevan.carapp.auth.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * auth management
 */
public class AuthenticateManager {
    private static final String LOG_TAG = "Hermes_authenticate";
    private static final AuthenticateManager INSTANCE = new AuthenticateManager();
    /**
     * A response with this status makes handleResponse hold the request back and refresh the
     * token.
     */
    private static final int AUTH_EXPIRED_CODE = -300;

    /**
     * Volatile because isRefreshing reads it without the lock. It is set true under the lock in
     * refreshToken and cleared in onTokenResponse.
     */
    private volatile boolean refreshing;

    private boolean isRefreshing() {
        return refreshing;
    }

    /**
     * An empty string means there is no token. hasSecretToken tests for that, and a failed refresh
     * resets the token to it.
     */
    @NonNull
    private String secretToken;
    /**
     * The requests waiting for a token. Because it is a HashSet, adding the same request twice
     * keeps one entry. Every access goes through a synchronized method or a block on this.
     */
    @NonNull
    private Set<HermesRequest> pendingRequests;

    private AuthenticateManager() {
        secretToken = "";
        pendingRequests = new HashSet<>();
    }

    public static AuthenticateManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public String getSecretToken() {
        return secretToken;
    }

    private boolean hasSecretToken() {
        return !TextUtils.isEmpty(secretToken);
    }

    // check if the request needs authentication
    public <T extends BaseResponse> boolean requiresAuth(@NonNull HermesRequest<T> request) {
        // Only the token URL is exempt, so the token request is never held back waiting for
        // itself.
        if (TextUtils.equals(request.getUrl(), ApiUrls.secretTokenUrl)) {
            LogUtil.logValue(LOG_TAG, "The request url is: " + request.getUrl()
                    + ", need no authentication");
            return false;
        }
        return true;
    }

    // check the request should be pended
    private <T extends BaseResponse> boolean shouldPend(@NonNull HermesRequest<T> request) {
        // Example: with the token "" every other request is held back. With a token set and no
        // refresh running, the request goes out directly.
        if (requiresAuth(request) && (!hasSecretToken() || isRefreshing())) {
            LogUtil.logValue(LOG_TAG, "For request: " + request.toString() + ", need pend for authentication");
            return true;
        }
        return false;
    }

    public <T extends BaseResponse> boolean pendAndRefresh(@NonNull HermesRequest<T> request) {

        // check request need pending and pend this request
        if (shouldPend(request)) {
            // The request joins the set before the refresh starts, so whichever way
            // onTokenResponse ends, it replays or fails this request.
            addPending(request);
            refreshToken();
            // True means the request is now held in the pending set.
            return true;
        }

        return false;
    }

    public void refreshToken() {
        LogUtil.logValue(LOG_TAG, "Try to update auth token................");
        boolean start;
        // The check and the set happen together under the lock, so when two callers race only one
        // sees start as true and sends the token request.
        synchronized (this) {
            start = !refreshing;
            refreshing = true;
        }
        if (start) {
            LogUtil.logValue(LOG_TAG, "Begin update auth token..................");
            // Both callbacks end in onTokenResponse. An error passes null, so it takes the failure
            // path.
            RequestSender.getInstance().request(
                    ApiUrls.secretTokenUrl,
                    null,
                    new ApiCallback<TokenResponse>() {
                        @Override
                        public void onError(@NonNull RequestError error) {
                            super.onError(error);
                            onTokenResponse(null);
                        }

                        @Override
                        public void onSuccess(@Nullable TokenResponse response) {
                            super.onSuccess(response);
                            onTokenResponse(response);
                        }
                    }, "", 0, null);
        }
    }

    private void onTokenResponse(@Nullable TokenResponse response) {
        LogUtil.logValue(LOG_TAG, "Get new auth token response: " + response);
        // Cleared first so that a later refreshToken call can start a new token request.
        refreshing = false;
        // A refresh fails on a null response (which includes every error), a status other than 0,
        // or an empty secret_token.
        if (response == null || response.status != 0
                || TextUtils.isEmpty(response.secret_token)) {
            // update failed
            LogUtil.logValue(LOG_TAG, "Get new auth token failed! Clear and fail the replay list!!!!!!!!!!!");
            // Clearing the token makes later requests wait for a new refresh instead of going out
            // with the old token.
            secretToken = "";
            failPendingRequests();
            return;
        }

        // update success
        LogUtil.logValue(LOG_TAG, "Get new auth token, begin replay.................");
        LogUtil.logValue(LOG_TAG, "Get new auth token response secret_token received");
        secretToken = response.secret_token;
        replayPendingRequests();
    }

    private synchronized <T extends BaseResponse> void addPending(HermesRequest<T> request) {
        pendingRequests.add(request);
    }

    // request failed, and no longer pending
    private void failPendingRequests() {
        LogUtil.logValue(LOG_TAG, "clear and fail replay request..................");
        List<HermesRequest> copy;
        synchronized (this) {
            // Takes a snapshot and clears the set under the lock, then delivers the errors outside
            // it. Requests added during delivery stay pending for the next refresh.
            copy = new ArrayList<HermesRequest>(pendingRequests);
            pendingRequests.clear();
        }
        for (HermesRequest request : copy) {
            // Each pending request gets a RequestError that wraps an AuthFailureError, and is then
            // finished.
            request.deliverError(new RequestError(new AuthFailureError()));
            request.finish();
        }
    }

    // request removed from pending_queue
    public synchronized void removePending(HermesRequest request) {
        pendingRequests.remove(request);
    }

    // replay pending requests after token is gotten
    private void replayPendingRequests() {
        LogUtil.logValue(LOG_TAG, "Begin replay..................");
        List<HermesRequest> copy;
        synchronized (this) {
            // Same snapshot-then-clear pattern, so the sends happen without holding the lock.
            copy = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }

        RequestSender sender = RequestSender.getInstance();
        for (HermesRequest request : copy) {
            LogUtil.logValue(LOG_TAG, "Try to replay " + request.getUrl() + " " + request.getId());
            // A canceled request has already left the set, so it is dropped: neither replayed nor
            // failed.
            if (!request.isCanceled()) {
                LogUtil.logValue(LOG_TAG, "Replay request: " + request.getUrl() + " " + request.getId());
                sender.sendWithFlag(request, true);
            }
        }
    }

    // returns true means this response conduct an auth-replay
    public <T extends BaseResponse> boolean handleResponse(
            @NonNull HermesRequest<T> request,
            @Nullable T response) {
        // A -300 response puts the request back in the set. If a refresh is already running,
        // refreshToken sends no second token request and this request waits for the running one.
        if (response != null && isAuthExpiredCode(response.status)) {
            addPending(request);
            refreshToken();
            LogUtil.logValue(LOG_TAG, "The response indicate that need auth-replay..... " + request.toString());
            return true;
        }
        // Any other response removes the request from the set. If it is not there, nothing
        // happens.
        removePending(request);
        return false;
    }

    private boolean isAuthExpiredCode(int status) {
        return status == AUTH_EXPIRED_CODE;
    }

    /**
     * The parsed body of the token call. onTokenResponse accepts it only with status 0 and a
     * non-empty secret_token.
     */
    @NoProguard
    private static class TokenResponse extends BaseResponse {
        public String secret_token;
    }
}
