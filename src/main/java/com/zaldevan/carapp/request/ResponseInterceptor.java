/*
 * Lets the page that issued a request take over its result. For a request that is not canceled, it
 * toasts any forced message from the server. It then offers the response to the page container
 * found through the request's view info. A true return tells HermesRequest to skip the listener's
 * onSuccess or onError and the later onFinish.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ToastUtil;

public class ResponseInterceptor extends DefaultRequestInterceptor {

    @Override
    public <T extends BaseResponse> boolean onError(@NonNull HermesRequest<T> request, @Nullable RequestError error) {
        // Errors are passed on as a null response, so the page sees a failed request the same way
        // as a null body.
        return interceptResponse(request, null);
    }

    @Override
    public <T extends BaseResponse> boolean onResponse(@NonNull HermesRequest<T> request, @Nullable T response) {
        return interceptResponse(request, response);
    }

    private <T extends BaseResponse> boolean interceptResponse(@NonNull HermesRequest<T> request, @Nullable T response) {
        boolean intercepted = false;
        // If the request is canceled, we just ignore it.
        if (!request.isCanceled()) {
            if (response != null) {
                // We must deal with forced message if the server returns it
                String forcedMessage = response.getForced_message();
                // The toast is shown whether or not the page later handles the response.
                if (!TextUtils.isEmpty(forcedMessage)) {
                    ToastUtil.showToast(forcedMessage);
                }
            }

            final String urlString = request.getUrl();
            ViewInfo controlInfo = request.getControlInfo();
            if (controlInfo != null) {
                PageContainer pageContainer = PageLifecycleTracker.getInstance().getPageById(controlInfo.viewId);
                // Only a null response or a SubmitResponse is offered to the page, so the cast
                // below is valid, with null passed through unchanged; any other response type is
                // never intercepted.
                if (pageContainer != null && (response == null || response instanceof SubmitResponse)) {
                    // Interception return value shall pass-down, if the response is handled by the Page
                    SubmitResponse submitResponse = (SubmitResponse) response;
                    if (pageContainer.handleVerifyResult(request, submitResponse)) {
                        if (!DeviceInfo.getInstance().isSupported()) {
                            LogUtil.logValue("Hermes", "Intercepted some for: " + urlString
                                    + ", controlInfo " + controlInfo.toString());
                        }
                        intercepted = true;
                    }
                }
            }
            if (!intercepted) {
                LogUtil.logValue("Hermes", "No intercepted for: " + urlString);
            }
        }
        return intercepted;
    }
}
