/*
 * No-op base implementation of RequestInterceptor: every hook returns its input unchanged or
 * returns false. Subclasses override only the hooks they need and keep the pass-through behaviour
 * for the rest.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;

import java.util.Map;

public class DefaultRequestInterceptor implements RequestInterceptor{
    @NonNull
    @Override
    public <T extends BaseResponse> HermesRequest<T> prepare(@NonNull HermesRequest<T> request) {
        // Returning the same instance lets InterceptorManager chain prepare calls.
        return request;
    }

    @Override
    public <T extends BaseResponse> boolean shouldQueue(@NonNull HermesRequest<T> request) {
        // Returning false lets RequestSender dispatch the request right away.
        return false;
    }

    @NonNull
    @Override
    public <T extends BaseResponse> Map<String, String> appendUrlParams(@NonNull HermesRequest<T> request, @NonNull Map<String, String> params) {
        // Returns the map it was given, so a caller that chains these calls keeps working on the
        // same map.
        return params;
    }

    @NonNull
    @Override
    public <T extends BaseResponse> Map<String, String> appendParams(@NonNull HermesRequest<T> request, @NonNull Map<String, String> params) {
        return params;
    }

    @Override
    public <T extends BaseResponse> boolean onError(@NonNull HermesRequest<T> request, @Nullable RequestError error) {
        // Returning false here and in onResponse means the event was not consumed.
        return false;
    }

    @Override
    public <T extends BaseResponse> boolean onResponse(@NonNull HermesRequest<T> request, @Nullable T response) {
        return false;
    }

    @Override
    public <T extends BaseResponse> boolean shouldRetry(@NonNull HermesRequest<T> request) {
        return false;
    }
}
