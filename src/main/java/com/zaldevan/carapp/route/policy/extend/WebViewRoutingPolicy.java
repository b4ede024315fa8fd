package com.zaldevan.carapp.route.policy.extend;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.LogUtil;

/**
 * Description: 使用一个新的WebView来路由
 */
public class WebViewRoutingPolicy implements RoutingPolicy {

    @Override
    public Level getLevel() {
        return Level.EXTEND;
    }

    @Override
    public String[] getPaths() {
        return new String[0];
    }

    @Override
    public void addPolicy(@NonNull RoutingPolicy policy) {

    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        // TextUtils.equals compares exactly, so only the value '1' triggers this, and a missing
        // parameter gives false.
        if (uri.isValid() && TextUtils.equals(uri.getQueryParam("ui_target_webview"), "1")) {
            LogUtil.logValue("UsedCarLog_route", "Need open in new WebView " + uri.toString());
            final CustomURI webViewUri = new CustomURI("rrc://webview")
                    .addQueryParam("url", uri.removeQueryParam("ui_target_webview").toUri().toString());
            // The new route is posted rather than run inline, so it starts after this call has
            // returned true, and it always uses OpenMode.INNER, whatever the original request's
            // source.
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Router.getInstance().routeUri(webViewUri, OpenMode.INNER);
                }
            });
            return true;
        }
        return false;
    }
}
