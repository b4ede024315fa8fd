/*
 * The calls a webview component takes: binding the view, its URL, navigation toggling, and pause
 * and resume.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;

public interface WebViewContract {
    void bindWebView(@NonNull CommonWebView webView);

    String getUrl();

    void setNavigationEnabled(boolean enabled);

    void onPause();

    void onResume();
}
