package com.zaldevan.carapp.route.policy;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.RouteUris;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 对需要登陆的页面，进行登录拦截。
 */
public class LoginRequiredProcessor implements RouteProcessor {

    @Override
    public RouteRequest process(@NonNull RouteRequest request) {
        CustomURI uri = request.getUri();
        if (uri != null && uri.isValid()) {
            if (! UserSession.getInstance().isLogin()) {
                if (RouteUris.isUserOrTrade(uri)) {
                    LogUtil.logValue("ZaldevanLog_route", "Route to" + request.toString() + " need login!");
                    CustomURI loginUri = new CustomURI("rrc://login");
                    //保存原始的uri => request
                    loginUri.addQueryParam("redirectUri", uri.toUri().toString());
                    // If the login URI fails validation, the request keeps its original URI.
                    if (loginUri.isValid()) {
                        request.setUri(loginUri);
                    }
                    LogUtil.logValue("ZaldevanLog_route", "After URI login process: " + request.toString());
                } else if (RouteUris.isUserRoot(uri)) {
                    // The user root page still opens as requested; login is queued as its own
                    // request through the Router.
                    Router.getInstance().enqueue(
                            new RouteRequest(
                                    RoutingPolicy.OpenMode.INNER, new CustomURI("rrc://login")));
                }
            }
        }
        return request;
    }
}
