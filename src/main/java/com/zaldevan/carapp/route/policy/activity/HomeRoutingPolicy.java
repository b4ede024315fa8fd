/*
 * Authority-level node that claims five authority keys and sends each of them to the home page as
 * a single activity, with the query parameters and the full URI under route_uri.
 */
package com.zaldevan.carapp.route.policy.activity;

import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class HomeRoutingPolicy extends AuthorityRoutingPolicy {
    public HomeRoutingPolicy() {
        // The empty authority passed up is unused, since getPaths supplies the keys the scheme
        // node files it under.
        this("");
    }

    private HomeRoutingPolicy(String authority) {
        super(authority);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "Route to home Activity: " + request.toString());

        Map<String, String> params = UriUtil.parseUriQuery(uri);
        params.put("route_uri", uri.toUri().toString());
        ActivityLauncher.startSingleActivity(HomeActivity.class, params, request);
        // The path is ignored, so any path under these authorities leads home, and the result is
        // always true.
        return true;
    }

    @Override
    public String[] getPaths() {
        return new String[]{"index", "cars", "sales", "search", "main"};
    }
}
