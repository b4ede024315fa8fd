/*
 * Singleton that fixes which interceptor runs at each stage of a request and in what order.
 * RequestSender asks it whether to hold a request back, first for auth and then for abtest
 * freshness. prepare runs the abtest step before signing, and response headers go to the session,
 * abtest and server-time interceptors on a worker thread. Errors and responses reach the auth
 * interceptor before the retry interceptor. Each stage calls only the fields it names, so a new
 * interceptor has to be wired into the stage methods here.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.framework.request.core.RequestSigner;
import com.zaldevan.carapp.framework.request.cookie.SessionCookieInterceptor;
import com.zaldevan.carapp.net.response.NetworkResponse;

import java.util.Map;

public class InterceptorManager {
    @NonNull
    private RequestInterceptor baseInterceptor = new RequestSigner();

    @NonNull
    private RequestInterceptor paramsInterceptor = new SessionCookieInterceptor();

    @NonNull
    private RequestInterceptor retryInterceptor = new ResponseInterceptor();

    @NonNull
    private RequestInterceptor authInterceptor = new AuthInterceptor();

    @NonNull
    private WireMockInterceptor wireMockInterceptor = new WireMockInterceptor();

    @NonNull
    private RequestInterceptor abTestInterceptor = new AbTestInterceptor();

    @NonNull
    private RequestInterceptor errorInterceptor = new ServerTimeInterceptor();

    private InterceptorManager() {

    }

    public static InterceptorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @NonNull
    public <T extends BaseResponse> HermesRequest prepare(@NonNull HermesRequest<T> request) {
        // The abtest step runs first, so the signer receives params that already hold the abtest
        // value.
        return baseInterceptor.prepare(abTestInterceptor.prepare(request));
    }

    @UiThread
    public <T extends BaseResponse> boolean shouldQueue(@NonNull HermesRequest<T> request) {
        // Only the auth interceptor decides queueing here; the abtest check comes through
        // shouldRetry.
        return authInterceptor.shouldQueue(request);
    }

    @UiThread
    public <T extends BaseResponse> boolean shouldRetry(@NonNull HermesRequest<T> request) {
        // Delegates to the abtest interceptor's shouldQueue; true means the request has been
        // parked until the abtest refresh ends.
        return abTestInterceptor.shouldQueue(request);
    }

    @NonNull
    @UiThread
    public <T extends BaseResponse> Map<String, String> appendParams(
            @NonNull HermesRequest<T> request, @NonNull Map<String, String> params) {
        // Both steps use appendUrlParams, and the second step receives the map that the first one
        // returned.
        Map<String, String> newParams = paramsInterceptor.appendUrlParams(request, params);
        newParams = wireMockInterceptor.appendUrlParams(request, newParams);
        return newParams;
    }

    @WorkerThread
    public <T extends BaseResponse> void processResponse(
            @NonNull HermesRequest<T> request, @Nullable NetworkResponse response) {
        if (response == null) {
            return;
        }
        // Return values are ignored; each interceptor acts on the headers only for its side
        // effects, such as the abtest interceptor recording its timestamp.
        paramsInterceptor.appendParams(request, response.headers);
        abTestInterceptor.appendParams(request, response.headers);
        errorInterceptor.appendParams(request, response.headers);
    }

    @UiThread
    public <T extends BaseResponse> boolean onError(
            @NonNull HermesRequest<T> request, @Nullable RequestError error) {
        // The auth call always runs, so the request leaves the auth pending set; only the retry
        // interceptor's result is returned.
        authInterceptor.onError(request, error);
        return retryInterceptor.onError(request, error);
    }

    @UiThread
    public <T extends BaseResponse> boolean onResponse(
            @NonNull HermesRequest<T> request, @Nullable T response) {
        // Short-circuits: when auth handles the response, the retry interceptor never sees it.
        if (authInterceptor.onResponse(request, response)) {
            return true;
        }

        return retryInterceptor.onResponse(request, response);
    }

    @UiThread
    public <T extends BaseResponse> boolean cancel(@NonNull HermesRequest<T> request) {
        // Removes the request from RequestSender's store by id and always returns false.
        RequestSender.getInstance().removeRequest(request.getId());
        return false;
    }

    private static final class SingletonHolder {
        private static final InterceptorManager INSTANCE = new InterceptorManager();
    }
}
