/*
 * Drives a status overlay found inside the bound web view. If the constructor flag is set, it
 * shows a loading state on resume. Later it either hides the overlay or shows an empty page whose
 * retry reloads the web view, depending on the flag passed to setNavigationEnabled. bindWebView
 * must run first, since it looks up the overlay and builds the retry listener. onPause hides the
 * overlay and clears all three references.
 */
package com.zaldevan.carapp.ui.fragment.webview.handler;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.webview.WebViewContract;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.view.CommonAuxiliaryView;

public class AuxiliaryViewHandler implements WebViewContract {
    private static final String TAG = "AuxiliaryViewHandler";
    private final boolean enabled;
    private CommonWebView webView;
    @NonNull
    private CommonAuxiliaryView auxiliaryView;
    @NonNull
    private CommonAuxiliaryView.RetryListener listener;

    public AuxiliaryViewHandler(boolean pageLoading) {
        this.enabled = pageLoading;
    }

    @Override
    public String getUrl() {
        return TAG;
    }

    @Override
    public void bindWebView(@NonNull CommonWebView webView) {
        this.webView = webView;
        auxiliaryView = (CommonAuxiliaryView) webView.findViewById(R.id.common_auxiliary_view);
        // The listener reads the outer webView field at retry time rather than capturing the
        // parameter, so a retry after onPause has cleared it does nothing.
        listener = new CommonAuxiliaryView.RetryListener() {
            @Override
            public void onRetry() {
                if (AuxiliaryViewHandler.this.webView != null) {
                    AuxiliaryViewHandler.this.webView.reload();
                }
            }
        };
    }

    @Override
    public void onResume() {
        if (enabled) {
            auxiliaryView.showLoading();
        }
    }

    @Override
    public void setNavigationEnabled(boolean success) {
        if (success) {
            auxiliaryView.hide();
        } else {
            auxiliaryView.showEmptyPage(listener);
        }
    }

    @Override
    public void onPause() {
        auxiliaryView.hide();
        auxiliaryView = null;
        listener = null;
        webView = null;
    }
}
