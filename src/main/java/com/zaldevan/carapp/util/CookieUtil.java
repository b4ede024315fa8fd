/*
 * Writes two fixed cookies into the WebView cookie store, one carrying the GPS city from
 * LocationUtil, and then persists them. A lazily created singleton exposes the single method.
 */
package com.zaldevan.carapp.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {

    private static class InstanceHolder {
        public static CookieUtil INSTANCE = new CookieUtil();
    }

    private CookieUtil() {
    }

    public static CookieUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void syncCookies(Context ctx) {
        try {
            final String oldDomain = "https://.carmarket.example";
            // The sync manager must be created before CookieSyncManager.getInstance() is used in
            // the pre-Lollipop branch below, otherwise that call fails.
            CookieSyncManager.createInstance(ctx.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.acceptCookie();

            cookieManager.setCookie(oldDomain, "rrc_modified_city = true");
            cookieManager.setCookie(oldDomain, "rrc_record_city = " + LocationUtil.getGpsCity());
            LogUtil.log("------cookie------>" + cookieManager.getCookie(oldDomain));

            // Older platforms persist cookies through CookieSyncManager.sync(), while Lollipop and
            // later use CookieManager.flush() instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }

        } catch (Exception e) {
            // Any exception, including one from the city lookup, is only printed and never reaches
            // the caller.
            e.printStackTrace();
        }
    }

}
