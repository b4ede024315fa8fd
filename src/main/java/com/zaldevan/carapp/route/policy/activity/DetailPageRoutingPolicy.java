package com.zaldevan.carapp.route.policy.activity;

import android.text.TextUtils;

import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class DetailPageRoutingPolicy extends AuthorityRoutingPolicy {

    public DetailPageRoutingPolicy() {
        this("");
    }

    private DetailPageRoutingPolicy(String authority) {
        super(authority);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route",
                "Route to detail page Activity: " + request.toString());

        String path = uri.getPath();
        // At least two characters guarantees an id remains after the leading character.
        if (!TextUtils.isEmpty(path) && path.length() >= 2) {
            // Drops only the first character: "/abc123" gives "abc123", and deeper segments stay
            // in the id, "/a/b" gives "a/b".
            String carId = path.substring(1);
            Map<String, String> params = UriUtil.parseUriQuery(uri);
            LogUtil.logValue("UsedCarLog_route",
                    "Route to detail page Activity: carId is " + carId);
            // Replaces any used_car_id query parameter with the id taken from the path.
            params.put("used_car_id", carId);
            ActivityLauncher.startSingleActivity(DetailPageActivity.class, params, request);
            return true;
        }
        // 路由失败
        LogUtil.logValue("UsedCarLog_route",
                "The detail page uri's path is empty, not a valid carId: " + request.toString());
        return false;
    }

    @Override
    public String[] getPaths() {
        // The SCHEME parent finds this node under the authority "car".
        return new String[]{"car"};
    }
}
