package com.zaldevan.carapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldevan.carapp.ui.CarApp;

/**
 * 打开系统页面(拨号、浏览器)的工具
 */
public class IntentUtil {

    /**
     * Opens the dialer with the number filled in; the user still presses call.
     */
    public static void callPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        start(context, intent);
    }

    /**
     * Opens the url in the system browser.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(CarApp.getInstance(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // Outside an activity the intent needs its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logValue("IntentUtil", "no activity for " + intent);
        }
    }
}
