/*
 * Authority-level node for 'autologin' that, instead of descending further, reads login_token from
 * the query and passes it to the user repository's auto-login.
 */
package com.zaldevan.carapp.route.policy.activity;

import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * Description: 自动登陆的路由策略
 */
public class AutoLoginRoutingPolicy extends AuthorityRoutingPolicy {

    public AutoLoginRoutingPolicy() {
        super("autologin");
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "Route to autoLogin: " + request.toString());

        //解析参数
        Map<String, String> params = UriUtil.parseUriQuery(uri);
        String loginToken = params.get("login_token");
        // Only a token that ValidationUtil.isAlphanumeric accepts is passed on; otherwise routing
        // ends with false.
        if (ValidationUtil.isAlphanumeric(loginToken)) {
            // Only the token goes into the fresh map, so no other query parameter reaches
            // autoLoginWithParams.
            Map<String, String> loginParams = new ArrayMap<>();
            loginParams.put("login_token", loginToken);

            UserRepository.getInstance().autoLoginWithParams(loginParams);
            // No page is opened and Router.routeNext is not called; true is returned once the call
            // is made.
            return true;
        }
        LogUtil.logValue("UsedCarLog_route", "The login token is not valid");
        return false;
    }

    @Override
    public String[] getPaths() {
        return new String[]{"autologin"};
    }
}
