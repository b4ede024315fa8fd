package com.zaldevan.carapp.ui.fragment.webview.view;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;

import java.lang.ref.WeakReference;

public class WebViewShareCallback implements ShareHelper.ShareCallback {
    private WeakReference<CommonWebView> webViewRef;
    private WeakReference<Activity> activityRef;
    private final String popupCallbackName = "onAppSharePopup";
    private final String popupScript = "javascript:if(window." + popupCallbackName
            + ") {onAppSharePopup()}";
    private final String completeCallbackName = "onAppShareComplete";
    private final String completeScriptFormat = "javascript:if(window." + completeCallbackName
            + "){onAppShareComplete('%s', '%s', '%s')}";

    public WebViewShareCallback(CommonWebView commonWebView, Activity activity) {
        webViewRef = new WeakReference<>(commonWebView);
        activityRef = new WeakReference<>(activity);
    }

    public boolean isAvailable() {
        return webViewRef.get() != null && activityRef.get() != null
                && !activityRef.get().isFinishing();
    }

    @Override
    public void onShareCancel() {

        if (isAvailable()) {
            webViewRef.get().loadJavascript(popupScript);
        }
    }

    @Override
    public void onShareResult(@NonNull ShareTarget target,
                              @NonNull String message, boolean success) {
        if (isAvailable()) {
            LogUtil.log("Share return : " + target.toString() + " " + success);
            String js = String.format(completeScriptFormat, target.toString(), success, message);
            LogUtil.log("js = " + js);
            webViewRef.get().loadJavascript(js);
        }

    }

}
