/*
 * Wraps an inflated WebView in a FrameLayout and routes its navigation, plugins, page state and
 * share data through one object. Navigation requests go first to the app Router. Those it declines
 * are either left to the WebView or loaded here with a Referer header taken from the previously
 * loaded URL. Page start, finish and error callbacks update pageLoaded and currentUrl and pass
 * them on to the registered WebViewContract plugins and the optional PageListener. Callers set the
 * share fields and page-view tag, and getShareInfo merges them into a ShareInfo.Builder, falling
 * back to the page's own title and URL. Call destroy() last, since it detaches the plugins and
 * destroys the inner WebView.
 */
package com.zaldevan.carapp.ui.fragment.webview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareParams;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.storage.UrlHelper;
import com.zaldevan.carapp.ui.fragment.webview.ActivityResultContract;
import com.zaldevan.carapp.ui.fragment.webview.Named;
import com.zaldevan.carapp.ui.fragment.webview.WebViewContract;
import com.zaldevan.carapp.ui.fragment.webview.handler.AuxiliaryViewHandler;
import com.zaldevan.carapp.ui.fragment.webview.handler.CommonFuncHandler;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.PackageUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonWebView extends FrameLayout {
    public static final String DOMAIN = "zaldevan.com";
    private static final String TAG = "CommonWebView";
    /**
     * Read from the first styleable attribute, defaulting to true, and handed only to the
     * AuxiliaryViewHandler plugin.
     */
    private boolean enableCache;

    /**
     * 用来记录是从哪里跳转到当前的链接
     */
    private String referer = "";
    /**
     * Found in the inflated layout by initWebView(), which every constructor reaches, so it is set
     * before any public method can run.
     */
    @NonNull
    private WebView webView;
    @Nullable
    private PageListener listener;
    /**
     * 当前url
     */
    @NonNull
    private String currentUrl = "";
    /**
     * True from onPageStarted until an onReceivedError for that load. It is not reset when a page
     * finishes, so onPageFinished reports false for a page that failed.
     */
    private boolean pageLoaded = false;
    /**
     * Keyed by each plugin's getUrl(). addPlugin ignores a second plugin with the same key.
     */
    private final Map<String, WebViewContract> plugins = new HashMap<>();
    /**
     * A non-empty value makes getShareInfo attach share params holding this tag and the current
     * URL.
     */
    private String pageView = "";
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareImage = "";
    private String shareUrl = "";

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CommonWebView);
        // Index 0 is the first CommonWebView styleable attribute, and caching defaults to true
        // when it is absent. The array is recycled straight away because nothing else reads it.
        enableCache = attrArray.getBoolean(0, true);
        attrArray.recycle();
        // Inflation must come before initWebView, which looks up R.id.webview in the inflated
        // layout. Plugins are added after that because they bind to this view.
        LayoutInflater.from(context).inflate(R.layout.common_webview, this);
        initWebView();
        initPlugins();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Trace: if the Router handles the URL, the method returns true and nothing loads.
                // A tapped link (SRC_ANCHOR_TYPE) or a null hit result is loaded here with a
                // Referer and returns true. An unknown hit type on a URL containing DOMAIN is
                // handled the same way. Every other case falls to the default WebViewClient
                // handling.
                boolean res = true;
                WebView.HitTestResult result = view.getHitTestResult();
                if (!Router.getInstance().routeString(url, RoutingPolicy.OpenMode.INNER)) {
                    if (result != null && result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE
                            && (result.getType() != WebView.HitTestResult.UNKNOWN_TYPE || !url.contains(DOMAIN))) {
                        res = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        loadUrlWithReferer(view, url);
                    }
                }
                return res;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set optimistically, because onReceivedError may clear it before onPageFinished
                // reads it.
                pageLoaded = true;
                for (WebViewContract contract : plugins.values()) {
                    contract.onResume();
                }
                LogUtil.logValue(TAG, "onPageStarted() url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // currentUrl holds the last finished page and is the fallback share URL.
                currentUrl = url;
                for (WebViewContract contract : plugins.values()) {
                    contract.setNavigationEnabled(pageLoaded);
                }
                if (listener != null) {
                    listener.onPageLoaded(CommonWebView.this, pageLoaded);
                }
                LogUtil.logValue(TAG, "onPageFinished()  : url = " + url);
            }


            /**
             * 统计
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marks the load as failed, so the onPageFinished that follows reports false to
                // the plugins and the listener.
                pageLoaded = false;
                Map<String, String> params = new HashMap<>();
                params.put("error_code", String.valueOf(errorCode));
                params.put("description", description);
                params.put("url", failingUrl);
                StatisticUtils.logEventWithParams("webview_error", params);
                LogUtil.logValue(TAG, "onReceivedError() url = " + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Map<String, String> params = new HashMap<>();
                // This is the last finished page, which is not necessarily the URL that raised the
                // SSL error.
                params.put("url", currentUrl);
                StatisticUtils.logEventWithParams("webview_ssl_error", params);
                LogUtil.logValue(TAG, "onReceivedSslError() error = " + error.toString());
            }
        });

        WebSettings settings = webView.getSettings();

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
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        if (!DeviceInfo.getInstance().isSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Both plugins go through addPlugin, so they are keyed by their getUrl() and bound to this
     * view.
     */
    private void initPlugins() {
        addPlugin(new AuxiliaryViewHandler(enableCache));
        addPlugin(new CommonFuncHandler());
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    /**
     * The listener is cleared first so no callback reaches it during teardown. Plugins then get
     * onPause and are dropped, and the WebView is detached and destroyed. No other method here may
     * be called afterwards.
     */
    public void destroy() {
        listener = null;
        for (WebViewContract contract : plugins.values()) {
            contract.onPause();
        }
        plugins.clear();
        removeView(webView);
        webView.destroy();
    }

    /**
     * Works only when the view's Context is an Activity that isn't finishing; otherwise the
     * request is dropped without any error. Results come back through dispatchActivityResult.
     */
    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        Context context = getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The hosting Activity must forward its onActivityResult here. Each plugin implementing
     * ActivityResultContract receives every result, whatever its requestCode.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (WebViewContract contract : plugins.values()) {
            if (contract instanceof ActivityResultContract) {
                ((ActivityResultContract)contract).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * 添加公共参数
     */
    public void loadUrlWithCommonParams(@NonNull String url) {
        // Common params are added by RequestHelper and then UrlHelper before the load, and the
        // load also updates referer.
        String newUrl = RequestHelper.buildUrl(url, UrlHelper.commonParams());
        newUrl = UrlHelper.appendParams(newUrl);
        LogUtil.logValue(TAG, "loadUrl() 1 ");
        loadUrlWithReferer(webView, newUrl);
    }

    private void loadUrlWithReferer(@NonNull WebView webView, @NonNull String url) {
        LogUtil.logValue(TAG, "loadUrl() 2 url =  " + url + "   : Referer = " + referer);

        // Example: the first load of A sends no Referer header because referer is empty. Loading B
        // next sends Referer: A, and referer becomes B.
        if (!TextUtils.isEmpty(referer)) {
            Map<String, String> param = new HashMap<>();
            param.put("Referer", referer);
            webView.loadUrl(url, param);
        } else {
            webView.loadUrl(url);
        }

        // url 统计 Referer 记录
        referer = url;
    }

    public void reload() {
        webView.reload();
    }

    public void loadJavascript(@NonNull String js) {
        LogUtil.logValue(TAG, "CommonWebView loadJS() js: " + js);
        // js goes straight to loadUrl, so it must be a javascript: URL, like the scripts built in
        // WebViewShareCallback.
        webView.loadUrl(js);
    }

    public void setListener(@Nullable PageListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void addPlugin(@NonNull WebViewContract plugin) {
        String name = plugin.getUrl();
        // When the key is already taken, the first plugin stays and the new one is never bound.
        if (!plugins.containsKey(name)) {
            plugins.put(name, plugin);
            plugin.bindWebView(this);
        }
    }

    public void removePlugin(@NonNull String name) {
        // An unknown name does nothing.
        WebViewContract webViewContract = plugins.remove(name);
        if (webViewContract != null) {
            webViewContract.onPause();
        }
    }

    public void setChromeClient(WebChromeClient chromeClient) {
        webView.setWebChromeClient(chromeClient);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(@NonNull Named named) {
        // Below JELLY_BEAN_MR1 the interface is never added, so the page cannot reach the object.
        if (isJsInterfaceSupported()) {
            webView.addJavascriptInterface(named, named.getName());
        }
    }

    public void removeJsInterface(@NonNull Named named) {
        if (isJsInterfaceSupported()) {
            webView.removeJavascriptInterface(named.getName());
        }
    }

    private boolean isJsInterfaceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public void setPV(@Nullable String pv) {
        // Null keeps the previous value, while an empty string clears it.
        if (pv != null) {
            pageView = pv;
        }
    }

    /**
     * Each null argument leaves its field unchanged, so the fields can be updated one at a time.
     */
    public void setShareInfo(String title, String desc, String image, String url) {
        if (title != null) {
            shareTitle = title;
        }
        if (desc != null) {
            shareDesc = desc;
        }
        if (image != null) {
            shareImage = image;
        }
        if (url != null) {
            shareUrl = url;
        }
    }

    public String getShareUrl() {
        // Falls back to currentUrl while no share URL has been set.
        return TextUtils.isEmpty(shareUrl) ? currentUrl : shareUrl;
    }

    /**
     * Fallbacks: the title is shareTitle, else the page title, else empty. The content is
     * shareDesc, else the title. The URL is shareUrl, else currentUrl. Params stay null unless a
     * page view was set.
     */
    public ShareInfo.Builder getShareInfo() {
        ShareParams shareParams = null;
        String title = "";

        if (!TextUtils.isEmpty(pageView)) {
            Map<String, String> stringStringMap = new HashMap<>();
            stringStringMap.put("page_view", pageView);
            stringStringMap.put("url", currentUrl);
            shareParams = new ShareParams();
            shareParams.setParams(stringStringMap);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            title = shareTitle;
        } else if (!TextUtils.isEmpty(getTitle())) {
            title = getTitle();
        }

        return new ShareInfo.Builder().setTitle(title)
                .setContent(TextUtils.isEmpty(shareDesc) ? title : shareDesc).setImageUrl(shareImage)
                .setUrl(TextUtils.isEmpty(shareUrl) ? currentUrl : shareUrl)
                .setParams(shareParams);
    }

    /**
     * Does nothing when no listener is set, including after destroy().
     */
    public void notifyShare() {
        if (listener != null) {
            listener.onShareRequested();
        }
    }

    /**
     * onPageLoaded is called from onPageFinished with success equal to pageLoaded.
     * onShareRequested is called from notifyShare.
     */
    public interface PageListener {
        void onShareRequested();

        void onPageLoaded(CommonWebView commonWebView, boolean success);
    }
}
