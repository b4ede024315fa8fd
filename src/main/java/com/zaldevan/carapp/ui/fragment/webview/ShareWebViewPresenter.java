/*
 * A webview presenter that adds sharing. It reads the `webview_from` tag, adds page-view and
 * share-info plugins, and keeps share turned off on the title bar until a page loads successfully.
 * It then makes a `WebViewShareCallback` that is passed as the image source when the share icon
 * builds its `ShareInfo` and opens the share menu.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.business.share.shareService.ShareType;
import com.zaldevan.carapp.ui.fragment.webview.handler.PVHandler;
import com.zaldevan.carapp.ui.fragment.webview.handler.ShareInfoHandler;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.ui.fragment.webview.view.WebViewShareCallback;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;

public class ShareWebViewPresenter extends WebViewPresenter {

    @Nullable
    private WebViewShareCallback shareMenu;
    /**
     * Starts empty and stays empty when the argument is absent, so the click handler can test it
     * with `isEmpty`.
     */
    protected String from = "";

    public ShareWebViewPresenter(Activity activity, TitleBar titleBar, CommonWebView webView) {
        super(activity, titleBar, webView);
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        from = arguments.getString("webview_from", "");
    }


    @Override
    protected void setupWebView() {
        super.setupWebView();
        webView.addPlugin(new PVHandler());
        webView.addPlugin(new ShareInfoHandler());
    }

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();

        // Share starts off; `onPageFinished` turns it on only after a successful load.
        titleBar.setShareEnabled(false);
        titleBar.setExtendTitle(activity.getResources().getDrawable(R.drawable.share_72_54));
        titleBar.setExtendTitleClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null && webView != null && !activity.isFinishing()) {
                            // Logs the share URL, plus the `from` tag when one exists, before the
                            // menu opens.
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("url", webView.getShareUrl());
                            if (!TextUtils.isEmpty(from)) {
                                params.put("webview_from", from);
                            }
                            StatisticUtils.logEventWithParams("webview_share_btn_clicked", params);
                            ShareInfo shareInfo = webView.getShareInfo().setType(ShareType.WEBVIEW).setTag(from).setImage(shareMenu).setFlag(R.drawable.share_logo).build();
                            ShareService.getInstance().showShareMenu(activity, shareInfo);
                        }
                    }
                }
        );
    }

    @Override
    protected void onPageFinished(CommonWebView webView, boolean success) {
        super.onPageFinished(webView, success);
        if (titleBar != null) {
            if (success) {
                titleBar.setShareEnabled(true);
                // The share callback is made once and rebuilt only when it reports itself
                // unavailable. A failed load turns share back off but keeps the callback.
                if (shareMenu == null || !shareMenu.isAvailable()) {
                    shareMenu = new WebViewShareCallback(this.webView, activity);
                }
            } else {
                titleBar.setShareEnabled(false);
            }
        }
    }
}
