/*
 * Reads a page name set by the loaded page's script and passes it to the web view as its PV value.
 * After a successful navigation it runs injectScript, which calls back into the bridge under the
 * same name getName returns; the bridge then posts the value to the main thread. bindWebView must
 * precede setNavigationEnabled. onPause unregisters the bridge and clears the web view.
 */
package com.zaldevan.carapp.ui.fragment.webview.handler;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ui.fragment.webview.Named;
import com.zaldevan.carapp.ui.fragment.webview.WebViewContract;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;

public class PVHandler implements WebViewContract {
    private static final String TAG = "PVHandler";

    private final String bridgeName = "PV_Info_Getter";

    /**
     * Yields window.APP_PAGE_NAME, or an empty string when that global is null or undefined.
     */
    private final String pageNameScript = "window.APP_PAGE_NAME==null?\"\":window.APP_PAGE_NAME";
    private final String injectScript = "javascript:window." + bridgeName + ".getPVInfo(" + pageNameScript + ");";

    private PVInfoGetter bridge = new PVInfoGetter();
    private CommonWebView webView;

    @Override
    public String getUrl() {
        return TAG;
    }


    @Override
    public void bindWebView(@NonNull CommonWebView webView) {
        this.webView = webView;
        this.webView.addJsInterface(bridge);
    }

    @Override
    public void onResume() {
        // no op here.
    }

    @Override
    public void setNavigationEnabled(boolean success) {
        if (success) {
            webView.loadJavascript(injectScript);
        }
    }

    @Override
    public void onPause() {
        webView.removeJsInterface(bridge);
        webView = null;
    }

    @NoProguard
    public class PVInfoGetter implements Named {

        @Override
        public String getName() {
            return bridgeName;
        }

        @JavascriptInterface
        public void getPVInfo(final String pageName) {
            LogUtil.logValue(TAG, "Get WebPage PV Info by JS: " + pageName);
            // The web view may already have been cleared by onPause when this runs, hence the
            // check.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setPV(pageName);
                    }
                }
            });
        }
    }
}
