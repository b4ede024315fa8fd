/*
 * A static entry point that opens `WebviewActivity` for a URL. The extra keys it uses are the ones
 * the presenters' `readArguments` read.
 */
package com.zaldevan.carapp.ui.fragment.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.ui.activity.WebviewActivity;

/**
 * 跳转到webview页面的工具类
 */
public class WebViewLauncher {

    private static final String PLACEHOLDER_URL = "#";

    public static void open(Activity activity, String url, String title, int type, String from) {
        // Empty URLs and null or finishing activities are ignored without any error.
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }

        if (TextUtils.equals(url, PLACEHOLDER_URL)) {
            return; // 占位的url，不进行加载
        }

        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }

        // Every launch carries the buy phone number, which `PhoneWebViewPresenter` reads as
        // `webview_tel`.
        intent.putExtra("webview_tel", PhoneNumberConfig.getInstance().getBuyPhone());
        // Stored as a string, for example 2 becomes "2", so readers must use `getString`, not
        // `getInt`.
        intent.putExtra("webview_type", Integer.toString(type));
        intent.putExtra("webview_from", from);
        activity.startActivity(intent);
    }
}
