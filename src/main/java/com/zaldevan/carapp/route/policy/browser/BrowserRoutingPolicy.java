/*
 * Routing policy that hands URIs carrying a true open_in_browser flag to an external browser after
 * removing that flag. route returns true only when the flag parses as true and the URI converts;
 * otherwise it returns false. It ignores added policies, declares no paths and reports the EXTEND
 * level.
 */
package com.zaldevan.carapp.route.policy.browser;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.net.URI;

/**
 * 带 open_in_browser 参数的 URI，去掉该参数后交给浏览器打开。
 */
public class BrowserRoutingPolicy implements RoutingPolicy {

    private static final String OPEN_IN_BROWSER = "open_in_browser";

    /**
     * Takes no sub-policies; anything added is dropped.
     */
    @Override
    public void addPolicy(@NonNull RoutingPolicy policy) {}

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("ZaldevanLog_route", "OpenInBrowserRoutingPolicy" + " try to route " + uri.toString());

        final boolean openInBrowser = FormatUtils.parseBoolean(uri.getQueryParam(OPEN_IN_BROWSER));
        if (openInBrowser) {
            // The flag is removed from the caller's URI object, even if the conversion below then
            // fails.
            uri.removeQueryParam(OPEN_IN_BROWSER);
            final URI parsedUri = uri.toUri();
            // A URI that cannot be converted is not opened, and the result is false.
            if (parsedUri != null) {
                IntentUtil.openUrl(parsedUri.toString());
                return true;
            }
        }

        return false;
    }

    @Override
    public Level getLevel() {
        return Level.EXTEND;
    }

    @Override
    public String[] getPaths() {
        // An empty array, so this policy is not tied to any path.
        return new String[0];
    }
}
