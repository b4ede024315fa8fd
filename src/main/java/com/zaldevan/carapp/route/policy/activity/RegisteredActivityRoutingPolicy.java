/*
 * Authority-level node whose keys come from a table of registered Activity classes. A URI whose
 * authority is registered opens that class with the query parameters and the full URI, and then
 * Router.routeNext is called. The table must be filled before this node is added to a scheme node,
 * because addPolicy copies the keys from getPaths only at that moment.
 */
package com.zaldevan.carapp.route.policy.activity;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description: 路由指定的Activity
 * <p/>
 * note : 这个路由策略能够根据外部的注册来扩展能路由的Activity
 */
public class RegisteredActivityRoutingPolicy extends AuthorityRoutingPolicy {

    @NonNull
    private Map<String, Class<? extends BaseActivity>> activities = new HashMap<>();

    private RegisteredActivityRoutingPolicy(String authority) {
        super(authority);
    }

    public RegisteredActivityRoutingPolicy() {
        // The empty authority given to the base class is never used, since getPaths lists the
        // registered keys instead.
        this("");
    }

    public void registerActivity(String authority, Class<? extends BaseActivity> activityClass) {
        activities.put(authority, activityClass);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        if (!activities.isEmpty()) {
            String authority = uri.getAuthority();
            // Matches on the whole authority, where ActivityPathRoutingPolicy matches on a path
            // segment; an unregistered authority returns false.
            if (activities.containsKey(authority)) {
                Map<String, String> params = UriUtil.parseUriQuery(uri);
                params.put("route_uri", uri.toUri().toString());
                ActivityLauncher.startActivity2(activities.get(authority), params, request);
                Router.getInstance().routeNext();
                return true;
            }
        }

        return false;
    }

    @Override
    public String[] getPaths() {
        if (activities.isEmpty()) {
            return new String[0];
        } else {
            Set<String> keySet = activities.keySet();
            // The keys are copied into a new array, and their order follows HashMap iteration, so
            // it is not fixed.
            return keySet.toArray(new String[keySet.size()]);
        }
    }
}
