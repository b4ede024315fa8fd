/*
 * Drives one in-app browser page. `onCreate` reads the launch arguments, sets up the title bar and
 * the webview, loads the URL and logs a page view. Lifecycle, back and activity-result calls are
 * forwarded to the webview. Subclasses extend `readArguments`, `setupTitleBar`, `setupWebView` and
 * `onPageFinished`, calling `super` first. `onDestroy` nulls the view references, and every later
 * public call checks for that.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.ui.fragment.webview.handler.UploadFileHandler;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 这里是内置浏览器的Presenter相关，负责View,WebView的控制以及通信
 */

public class WebViewPresenter {
    @Nullable
    protected Activity activity;

    @Nullable
    protected CommonWebView webView;

    @Nullable
    protected TitleBar titleBar;

    protected String url;

    protected String title;

    /**
     * Optional statistic event name, logged when a page finishes loading.
     */
    protected String finishEvent;

    public WebViewPresenter(
            @NonNull Activity activity, @NonNull TitleBar titleBar,
            @NonNull CommonWebView webView) {
        this.activity = activity;
        this.titleBar = titleBar;
        this.webView = webView;
    }

    /**
     * Arguments are read first because the title bar uses `title` and loading uses `url`. The
     * webview is set up before loading so its page listener is attached before the page starts to
     * load.
     */
    public void onCreate(@NonNull Bundle arguments) {
        readArguments(arguments);
        setupTitleBar();
        setupWebView();
        loadUrl();
        trackPageView();
    }

    protected void readArguments(@NonNull Bundle arguments) {
        url = arguments.getString("url");
        title = arguments.getString("title", null);
        finishEvent = arguments.getString("webview_load_finish_event", null);
    }

    /**
     * Uses `webView` without a null check, so it relies on the constructor's reference and must
     * run before `onDestroy`.
     */
    protected void setupWebView() {
        webView.addPlugin(new UploadFileHandler());
        webView.setListener(
                new CommonWebView.PageListener() {
                    @Override
                    public void onPageLoaded(CommonWebView webView, boolean success) {
                        onPageFinished(webView, success);
                    }

                    @Override
                    public void onShareRequested() {
                    }
                }
        );
    }

    protected void setupTitleBar() {
        titleBar.setTitle(title);
        titleBar.setReturnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                }
        );
    }

    protected void onPageFinished(CommonWebView webView, boolean success) {
        // The success flag is logged as the string "true" or "false".
        if (!TextUtils.isEmpty(finishEvent)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("success", Boolean.toString(success));
            StatisticUtils.logEventWithParams(finishEvent, params);
        }

        // With no title argument, the title bar shows the loaded page's own title instead.
        if (titleBar != null && title == null) {
            titleBar.setTitle(webView.getTitle());
        }
    }

    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            //加载url
            webView.loadUrlWithCommonParams(url);
        }
    }

    private void trackPageView() {
        String pageName = "";
        try {
            // A null URL is decoded as "", so "a%20b" becomes "a b". A malformed escape such as a
            // trailing "%2" throws `IllegalArgumentException`, and the raw URL is logged instead.
            // An unsupported encoding leaves the name "".
            pageName = URLDecoder.decode(url == null ? "" : url, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        } catch (IllegalArgumentException malformed) {
            pageName = url;
        }

        new EventTracker("page_view")
                .addParam("page_name", "Web页")
                .addParam("url", (pageName == null ? "" : pageName))
                .addParam("u", "web")
                .send();
    }

    public void onResume() {
        if (webView != null) {
            webView.resume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.pause();
        }
    }

    /**
     * After the webview is destroyed, the references are nulled so that later clicks or lifecycle
     * calls find null and do nothing.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        webView = null;
        titleBar = null;
        activity = null;
    }

    /**
     * Steps back in the web history while one exists, and closes the screen only when there is
     * none.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Passes results on to the webview so its plugins can receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

}
