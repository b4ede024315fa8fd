/*
 * Path-level node that always opens the coupon page as a single activity, forwarding the query
 * parameters and the full URI, and claims the keys '/coupon' and '/coupons'.
 */
package com.zaldevan.carapp.route.policy.activity;

import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.PathRoutingPolicy;
import com.zaldevan.carapp.ui.activity.CouponActivity;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * Description: 打开礼券页面
 */
public class CouponRoutingPolicy extends PathRoutingPolicy {
    public CouponRoutingPolicy() {
        // The path and segment index given to the base class are not used for lookup, since
        // getPaths supplies fixed keys and route never calls findNext.
        this("", 0);
    }

    public CouponRoutingPolicy(String path, int segmentIndex) {
        super(path, segmentIndex);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "Route to coupon Activity: " + request.toString());
        Map<String, String> params = UriUtil.parseUriQuery(uri);
        params.put("route_uri", uri.toUri().toString());
        ActivityLauncher.startSingleActivity(CouponActivity.class, params, request);
        // Always returns true, so a parent never falls back once it reaches this node.
        return true;
    }

    @Override
    public String[] getPaths() {
        return new String[]{"/coupon", "/coupons"};
    }
}
