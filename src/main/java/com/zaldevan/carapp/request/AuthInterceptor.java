/*
 * Hands the queueing, error and response decisions to the AuthenticateManager singleton, which
 * tracks the requests that are waiting on authentication.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.auth.network.AuthenticateManager;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;

public class AuthInterceptor extends DefaultRequestInterceptor{
    @Override
    public <T extends BaseResponse> boolean shouldQueue(@NonNull HermesRequest<T> request) {
        // True means AuthenticateManager has taken the request as pending, and RequestSender must
        // not dispatch it.
        return AuthenticateManager.getInstance().pendAndRefresh(request);
    }

    @Override
    public <T extends BaseResponse> boolean onError(@NonNull HermesRequest<T> request, @Nullable RequestError error) {
        // Drops the request from the pending set on error; returning false leaves the error to the
        // other handlers.
        AuthenticateManager.getInstance().removePending(request);
        return false;
    }

    @Override
    public <T extends BaseResponse> boolean onResponse(@NonNull HermesRequest<T> request, @Nullable T response) {
        // A true result stops InterceptorManager from passing the response on to the retry
        // interceptor.
        return AuthenticateManager.getInstance().handleResponse(request, response);
    }
}
