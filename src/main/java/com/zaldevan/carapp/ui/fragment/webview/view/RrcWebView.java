/*
 * A standalone WebView that applies the same JavaScript, DOM storage, user-agent and old-API
 * settings as CommonWebView when it is built. It also rewrites each single-argument loadUrl call
 * to carry the app's common query parameters.
 */
package com.zaldevan.carapp.ui.fragment.webview.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.storage.UrlHelper;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.PackageUtil;

public class RrcWebView extends WebView {
    private static final String TAG = "RrcWebView";

    public RrcWebView(Context context) {
        this(context, null);
    }

    public RrcWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RrcWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();

        /**js 执行*/
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        /**启用本地缓存*/
        settings.setDomStorageEnabled(true);

        // user agent 增加;
        settings.setUserAgentString(settings.getUserAgentString() + " " + PackageUtil.getUserAgent());

        /**针对Api < 18 Webview 存在漏洞处理*/
        if (Build.VERSION.SDK_INT < 18) {
            settings.setSavePassword(false);
        }
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT < 19) {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }


    /**
     * Only loadUrl(String) is overridden; loadUrl(String, Map) and the other load methods pass
     * URLs through unchanged.
     */
    @Override
    public void loadUrl(final String url) {
        String newUrl = RequestHelper.buildUrl(url, UrlHelper.commonParams());
        newUrl = UrlHelper.appendParams(newUrl);
        LogUtil.logValue(TAG, "WebView open url: " + newUrl);
        super.loadUrl(newUrl);
    }
}
