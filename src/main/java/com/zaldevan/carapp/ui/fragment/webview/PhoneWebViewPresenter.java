/*
 * A webview presenter that puts a call icon on the title bar. It reads `webview_tel` from the
 * arguments, and a tap on the icon dials that number.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.view.TitleBar;

/**
 * 带有电话的presenter
 */
public class PhoneWebViewPresenter extends WebViewPresenter {

    private String phoneNumber;

    public PhoneWebViewPresenter(Activity activity, TitleBar titleBar, CommonWebView webView) {
        super(activity, titleBar, webView);
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Null when the argument is absent. `WebViewLauncher` fills this key with the buy phone
        // number.
        phoneNumber = arguments.getString("webview_tel", null);
    }

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setExtendTitle(activity.getResources().getDrawable(R.drawable.call_72_54));
        titleBar.setExtendTitleClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `onDestroy` in the base nulls `activity`, so taps after destroy do
                        // nothing.
                        if (activity != null && !activity.isFinishing()) {
                            IntentUtil.callPhone(activity, phoneNumber);
                        }
                    }
                }
        );
    }
}
