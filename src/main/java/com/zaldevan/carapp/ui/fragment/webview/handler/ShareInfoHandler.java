/*
 * Collects social sharing data (title, content, image URL, page URL) that the page sets as window
 * globals and hands it to the web view. After a successful navigation, injectScript reads the four
 * globals and calls the bridge under bridgeName, which is also what getName returns. The bridge
 * posts the values to the main thread, where they reach the web view only while it is still bound.
 * onPause unregisters the bridge and clears the reference.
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

public class ShareInfoHandler implements WebViewContract {
    private static final String TAG = "ShareInfoHandler";

    private final String bridgeName = "ShareInfo_Getter";

    private final String titleScript = "window.APP_SOCIAL_TITLE==null?\"\":window.APP_SOCIAL_TITLE";
    private final String contentScript = "window.APP_SOCIAL_CONTENT==null?\"\":window.APP_SOCIAL_CONTENT";
    private final String imageScript = "window.APP_SOCIAL_IMAGE_URL==null?\"\":window.APP_SOCIAL_IMAGE_URL";
    private final String urlScript = "window.APP_SOCIAL_URL==null?\"\":window.APP_SOCIAL_URL";

    /**
     * Arguments are passed in title, content, image, URL order, matching getShareInfo's
     * parameters. Each global that is null or undefined becomes an empty string, so a page setting
     * only APP_SOCIAL_TITLE yields that title plus three empty strings.
     */
    private final String injectScript =
            "javascript:window." + bridgeName + ".getShareInfo("
                    + titleScript + ","
                    + contentScript + ","
                    + imageScript + ","
                    + urlScript + ");";

    private ShareInfoGetter bridge = new ShareInfoGetter();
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
    public class ShareInfoGetter implements Named {

        @Override
        public String getName() {
            return bridgeName;
        }

        @JavascriptInterface
        public void getShareInfo(final String title, final String content, final String imageUrl, final String url) {
            LogUtil.logValue(TAG, "Get share Info by JS: "
                    + title + " , " + content + " , " + imageUrl + " , " + url);
            // Bridge methods are invoked off the main thread, so the call is posted there; the
            // null check covers a post that runs after onPause.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setShareInfo(title, content, imageUrl, url);
                    }
                }
            });
        }
    }
}
