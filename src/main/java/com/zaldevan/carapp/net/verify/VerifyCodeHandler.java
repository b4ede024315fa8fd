/*
 * Decides, for each request session, whether a submit response calls for a verification-code
 * dialog, and drives that dialog. handleVerifyCode keeps one VerifyCodeDialog per
 * ViewInfo.sessionId in a SparseArray. It shows or updates the dialog for status 400 or 401 and
 * tears it down for any other response, and its return value tells the caller whether the response
 * was taken over. The dialog's Listener resends the same request with or without a verify_code
 * parameter, or delivers an error on cancel.
 */
package com.zaldevan.carapp.net.verify;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaldevan.carapp.request.RequestSender;
import com.zaldevan.carapp.request.ViewInfo;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 验证码信息
 */
public class VerifyCodeHandler {
    private static final String TAG = "_verify_code_handler";
    // 验证码对话框
    private SparseArray<VerifyCodeDialog> handlers = new SparseArray<>();

    public <T extends BaseResponse> boolean handleVerifyCode(@NonNull final Activity activity,
                                                             @NonNull final HermesRequest<T> request,
                                                             @Nullable SubmitResponse submitResponse) {
        LogUtil.logValue(TAG, "VerifyCodeHandler try to handle " + request.getActualUrl());
        final ViewInfo viewInfo = request.getControlInfo();
        boolean result = false;
        // Requests without ViewInfo, or without needShowVerifyCode, return false without touching
        // handlers.
        if (viewInfo == null || !viewInfo.needShowVerifyCode) {
            result = false;
        } else {
            VerifyCodeDialog curHandler = handlers.get(viewInfo.sessionId);
            // A null response, or any status other than 400 or 401, ends verification for the
            // session: its dialog is dismissed and dropped, and false signals that the response
            // was not taken over.
            if (submitResponse == null || (submitResponse.status != 400 && submitResponse.status != 401)) {
                LogUtil.logValue(TAG, "VerifyCodeHandler hide the verify code dialog: "
                        + ", session: " + viewInfo.sessionId);
                if (curHandler != null) {
                    curHandler.dismissDialog();
                    handlers.remove(viewInfo.sessionId);
                    LogUtil.logValue(TAG, "VerifyCodeHandler remove the verify code provider for session: "
                            + viewInfo.sessionId);
                }
                result = false;
            } else {
                int statusCode = submitResponse.status;
                VerifyCodeDialog handler = curHandler;
                // Reused across retries, so a wrong code updates the open dialog instead of
                // stacking a new one.
                if (handler == null) {
                    handler = new VerifyCodeDialog(activity);
                    handlers.put(viewInfo.sessionId, handler);
                }
                LogUtil.logValue(TAG, "VerifyCodeHandler begin handle " + statusCode + ", session: "
                        + viewInfo.sessionId);
                String src = submitResponse.getImage();
                switch (statusCode) {
                    case 400: {
                        // Example: status 400 with a null or empty forced message shows a fresh
                        // image with no error. Status 400 with a forced message, or any 401, shows
                        // the image with the wrong-code notice.
                        if (TextUtils.isEmpty(submitResponse.getForced_message())) {
                            handler.showNewVerifyCode(src);
                        } else {
                            handler.showWrongCode(src);
                        }
                        break;
                    }
                    case 401: {
                        handler.showWrongCode(src);
                        break;
                    }
                    default:
                        break;
                }
                // Replaced on every handled response, so the callbacks act on the latest request
                // object for this session.
                handler.setListener(new VerifyCodeDialog.Listener() {
                    @Override
                    public void onSubmit(String verifyCode) {
                        LogUtil.logValue(TAG, "VerifyCodeHandler submit with verify code: " + verifyCode
                                + ", session: " + viewInfo.sessionId);
                        // Attaches the typed code and resends the same request object, so its
                        // other parameters are kept.
                        request.addParam("verify_code", verifyCode);
                        RequestSender.getInstance().sendWithFlag(request, true);
                    }

                    @Override
                    public void onCancel() {
                        // Fails the request with a bare RequestError whenever the dialog is
                        // dismissed, including dismissals made through dismissDialog.
                        request.deliverError(new RequestError());
                    }

                    @Override
                    public void onRefresh() {
                        LogUtil.logValue(TAG, "VerifyCodeHandler refresh verify code"
                                + ", session: " + viewInfo.sessionId);
                        // Resends without verify_code, so a code left over from an earlier submit
                        // is not sent with the refresh.
                        request.removeParam("verify_code");
                        RequestSender.getInstance().sendWithFlag(request, true);
                    }
                });
                result = true;
            }
        }
        return result;
    }
}
