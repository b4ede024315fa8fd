/*
 * Exposes a JavaScript bridge to the bound web view so page script can ask the app to share or to
 * record an analytics event. bindWebView registers the bridge, and onPause removes it and drops
 * the web view reference; the resume and navigation callbacks do nothing. The share call reaches
 * the web view only through the outer field, so a share arriving after onPause is ignored. Logging
 * never touches the web view and works regardless.
 */
package com.zaldevan.carapp.ui.fragment.webview.handler;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ui.fragment.webview.Named;
import com.zaldevan.carapp.ui.fragment.webview.WebViewContract;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;

import java.util.Map;

public class CommonFuncHandler implements WebViewContract {
    private static final String TAG = "CommonFuncHandler";

    private CommonWebView webView;

    private JavaBridge bridge = new JavaBridge();

    @Override
    public String getUrl() {
        return TAG;
    }


    @Override
    public void bindWebView(@NonNull CommonWebView webView) {
        this.webView = webView;
        webView.addJsInterface(bridge);
    }

    @Override
    public void onResume() {
        // no op here.
    }

    @Override
    public void setNavigationEnabled(boolean success) {
        // no op here.
    }

    @Override
    public void onPause() {
        webView.removeJsInterface(bridge);
        webView = null;
    }

    @NoProguard
    public class JavaBridge implements Named {

        private final String Bridge_JAVA_SCRIPT_NAME = "JavaBridge";

        private final String LOGGING_FROM_APP = "1";

        @Override
        public String getName() {
            return Bridge_JAVA_SCRIPT_NAME;
        }

        @JavascriptInterface
        public void callAppShare(String params) {
            // Bridge methods are invoked off the main thread, so the share request is posted
            // there; the null check covers a post that runs after onPause. The params argument is
            // not used.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.notifyShare();
                    }
                }
            });
        }

        @JavascriptInterface
        public void callAppLogging(String eventId, String params) {
            if (TextUtils.isEmpty(eventId)) {
                LogUtil.logError(TAG, "callAppLogging.eventId is Empty!");
            } else {
                // Params is read as a flat JSON object of string values, and a null result falls
                // back to an empty map. For example, params {"a":"b"} becomes {a=b, webview=1},
                // and a webview key sent by the page is overwritten.
                Map<String, String> map = JsonUtil.fromJson(params, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map == null) {
                    map = new ArrayMap<>();
                }
                map.put("webview", LOGGING_FROM_APP);
                StatisticUtils.logEventWithParams(eventId, map);
            }
        }
    }
}
