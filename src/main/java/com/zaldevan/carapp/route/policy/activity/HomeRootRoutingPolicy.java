/*
 * Path-level node registered under the empty-string key that opens the home page as a single
 * activity, carrying the query parameters and the full URI.
 */
package com.zaldevan.carapp.route.policy.activity;

import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.PathRoutingPolicy;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * Description: 打开首页 Activity
 */
public class HomeRootRoutingPolicy extends PathRoutingPolicy {
    public HomeRootRoutingPolicy() {
        // The constructor arguments go unused for lookup, since getPaths returns its own key.
        this("", 0);
    }

    public HomeRootRoutingPolicy(String path, int segmentIndex) {
        super(path, segmentIndex);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "Route to home Activity: " + request.toString());
        Map<String, String> params = UriUtil.parseUriQuery(uri);
        params.put("route_uri", uri.toUri().toString());
        ActivityLauncher.startSingleActivity(HomeActivity.class, params, request);
        // Always true; the empty key makes this the child chosen when a parent's lookup segment is
        // an empty string.
        return true;
    }

    @Override
    public String[] getPaths() {
        return new String[]{""};
    }
}
