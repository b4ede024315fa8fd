/*
 * Hosts a title bar and CommonWebView and hands all web behaviour to one of three presenters,
 * chosen by the EXTRA_WEBVIEW_TYPE extra. Lifecycle calls, back presses and activity results are
 * forwarded to that presenter. With no extras the activity finishes and the presenter stays null,
 * which is why each forwarding method checks for null.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.ui.fragment.webview.PhoneWebViewPresenter;
import com.zaldevan.carapp.ui.fragment.webview.ShareWebViewPresenter;
import com.zaldevan.carapp.ui.fragment.webview.WebViewPresenter;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

/**
 * 集成WebView的Activity
 */
public class WebviewActivity extends SwipeBackActivity {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_WEB = 2;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_LOAD_FINISH_EVENT = "webview_load_finish_event";
    public static final String EXTRA_WEBVIEW_FROM = "webview_from";
    public static final String EXTRA_WEBVIEW_TYPE = "webview_type";
    public static final String EXTRA_WEBVIEW_TEL = "webview_tel";
    // 当前选择的webView实现类
    @Nullable
    private WebViewPresenter webViewDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWebView(getIntent().getExtras());
    }

    private void initWebView(@Nullable Bundle webviewBundle) {
        if (webviewBundle == null) {
            finish();
        } else {
            // The type is read as a string that defaults to TYPE_WEB. A non-numeric value such as
            // "abc" also falls back to TYPE_WEB, while an unknown number such as "5" reaches the
            // default branch and gets the plain presenter.
            String typeString = webviewBundle.getString(EXTRA_WEBVIEW_TYPE, Integer.toString(TYPE_WEB));
            int type = TYPE_WEB;
            try {
                type = Integer.parseInt(typeString);
            } catch (NumberFormatException exception) {
                type = TYPE_WEB;
            }
            switch (type) {
                case TYPE_NATIVE:
                    webViewDelegate = new PhoneWebViewPresenter(
                            this, (TitleBar) findViewById(R.id.title_bar), (CommonWebView) findViewById(R.id.common_webview));
                    // Swipe-back is turned off only for TYPE_WEB; the native and default
                    // presenters keep it.
                    setSwipeBackEnable(true);
                    break;
                case TYPE_WEB:
                    setSwipeBackEnable(false);
                    webViewDelegate = new ShareWebViewPresenter(
                            this, (TitleBar) findViewById(R.id.title_bar), (CommonWebView) findViewById(R.id.common_webview));
                    break;
                case TYPE_DEFAULT:
                default:
                    webViewDelegate = new WebViewPresenter(
                            this, (TitleBar) findViewById(R.id.title_bar), (CommonWebView) findViewById(R.id.common_webview));
                    setSwipeBackEnable(true);
                    break;
            }
            // The presenter receives the whole extras bundle, so it reads the title, URL and other
            // EXTRA_ keys itself.
            webViewDelegate.onCreate(webviewBundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewDelegate != null) {
            webViewDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webViewDelegate != null) {
            webViewDelegate.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewDelegate != null) {
            webViewDelegate.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (webViewDelegate != null) {
            webViewDelegate.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 分享时的回调方法
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (webViewDelegate != null) {
            webViewDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.WEB;
    }
}
