/*
 * Turns the outcome of a submit request into one of the subclass callbacks by checking the
 * response status. A delivered response passes through handleResponse, which picks the
 * worker-result, verify-required or failure-message path, then tries handleCustomResponse, and
 * finally falls back to the typed onSuccess. Request errors and null responses reach that typed
 * onSuccess as null.
 */
package com.zaldevan.carapp.business.submit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LogUtil;

public abstract class SubmitWithVerifyCallback <T extends SubmitResponse> extends ApiCallback {
    @Override
    public void onSuccess(@Nullable BaseResponse response) {
        // The cast is unchecked; every delivered response goes through the same status dispatch.
        handleResponse((T) response);
    }

    protected abstract void onSuccess(@Nullable T response);

    public void handleResponse(@Nullable T response) {
        if (response != null) {
            LogUtil.log("SubmitWithVerifyCallback resp: " + response.status + " " + response.errmsg);
            String image = response.getImage();

            if (response.status == 0) {
                onWorkerResult(response);
            } else if (response.status == 400 && !TextUtils.isEmpty(image)) {
                if (TextUtils.isEmpty(response.getForced_message())) {
                    onVerifyRequired(image);
                } else {
                    onFailureMessage(image);
                }
            } else if (response.status == 401) {
                onFailureMessage(image);
            } else if (!handleCustomResponse(response)) {
                onSuccess(response);
            }
        } else {
            onSuccess(response);
        }
    }

    /**
     * Subclasses return true to consume a status that no earlier branch matched; the default false
     * sends it on to onSuccess.
     */
    protected boolean handleCustomResponse(T response) {
        return false;
    }

    protected abstract void onFailureMessage(String image);

    @Override
    public void onError(@NonNull RequestError code) {
        onSuccess((T) null);
    }

    protected abstract void onWorkerResult(@NonNull T response);

    protected abstract void onVerifyRequired(String image);
}
