/*
 * Reports share outcomes back to the page in a CommonWebView by running javascript: URLs that call
 * page functions only if window defines them. The view and the Activity are both held weakly.
 * isAvailable guards every call, so nothing runs once either is gone or the Activity is finishing.
 */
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
    /**
     * The placeholders are the share target, the success flag (true or false) and the escaped
     * message, each inside single quotes.
     */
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

        // A cancelled share runs the popup script, not the completion script.
        if (isAvailable()) {
            webViewRef.get().loadJavascript(popupScript);
        }
    }

    @Override
    public void onShareResult(@NonNull ShareTarget target,
                              @NonNull String message, boolean success) {
        if (isAvailable()) {
            LogUtil.log("Share return : " + target.toString() + " " + success);
            // Only message goes through escapeJsString; the target and the flag are inserted as
            // they are.
            String js = String.format(completeScriptFormat, target.toString(), success,
                    escapeJsString(message));
            LogUtil.log("js = " + js);
            webViewRef.get().loadJavascript(js);
        }

    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
