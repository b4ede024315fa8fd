/*
 * Contract for the hooks that InterceptorManager calls over a request's life: prepare before
 * sending, the queue and retry checks, URL parameters, response headers, and the final error or
 * response. The annotations mark which hooks run on the UI thread and which on a worker thread.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;

import java.util.Map;

public interface RequestInterceptor {
    /**
     * Returns the request to send; InterceptorManager passes the result of one interceptor into
     * the next.
     */
    @NonNull
    @UiThread
    <T extends BaseResponse> HermesRequest<T> prepare(@NonNull HermesRequest<T> request);

    /**
     * 收到响应后以响应的 header 调用
     */
    @NonNull
    @WorkerThread
    <T extends BaseResponse> Map<String, String> appendParams(@NonNull HermesRequest<T> request,
                          @NonNull Map<String, String> params);

    /**
     * Returning true means the interceptor consumed the event; InterceptorManager returns the
     * retry interceptor's value.
     */
    @UiThread
    <T extends BaseResponse> boolean onError(@NonNull HermesRequest<T> request,
                          @Nullable RequestError error);

    @UiThread
    <T extends BaseResponse> boolean onResponse(@NonNull HermesRequest<T> request,
                             @Nullable T response);

    @NonNull
    @UiThread
    <T extends BaseResponse> Map<String, String> appendUrlParams(
            @NonNull HermesRequest<T> request, @NonNull Map<String, String> params);

    /**
     * True means the request is being held and must not be dispatched now.
     */
    @UiThread
    <T extends BaseResponse> boolean shouldQueue(@NonNull HermesRequest<T> request);

    @UiThread
    <T extends BaseResponse> boolean shouldRetry(@NonNull HermesRequest<T> request);
}
