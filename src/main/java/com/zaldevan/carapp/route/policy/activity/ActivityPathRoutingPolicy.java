/*
 * Path-level node that opens a page chosen from a table of registered Activity classes keyed by
 * path segment. Activities must be registered before the node is added to a parent, because the
 * parent copies the keys from getPaths at that moment. On a match it passes the query parameters
 * and the full URI to the launcher, then calls Router.routeNext.
 */
package com.zaldevan.carapp.route.policy.activity;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.ActivityLauncher;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.PathRoutingPolicy;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Description: 路由指定的Activity
 */
public class ActivityPathRoutingPolicy extends PathRoutingPolicy {

    @NonNull
    private Map<String, Class<? extends BaseActivity>> activities = new HashMap<>();

    private ActivityPathRoutingPolicy(String path) {
        super(path);
    }

    public ActivityPathRoutingPolicy() {
        // The empty path goes unused for lookup; the keys the parent sees come from the registered
        // activities.
        this("");
    }

    public void registerActivity(String path, Class<? extends BaseActivity> activityClass) {
        activities.put(path, activityClass);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        // With nothing registered, the lookup is skipped and the result is false, matching the
        // empty getPaths.
        if (!activities.isEmpty()) {
            // Reads its own segment (index 0 by default), the one the parent keyed it on, not the
            // next one that findNext would use.
            String path = uri.getPathSegment(segmentIndex);
            LogUtil.logValue("UsedCarLog_route", "RRCActivityPathRoutingPolicy try route "
                    + uri + " " + path + " " + request.toString());
            if (activities.containsKey(path)) {
                LogUtil.logValue("UsedCarLog_route", "RRCActivityPathRoutingPolicy route to "
                        + uri + " " + path + " " + request.toString());
                Map<String, String> params = UriUtil.parseUriQuery(uri);
                // The full URI is stored under route_uri, overwriting any query parameter of that
                // name.
                params.put("route_uri", uri.toUri().toString());
                ActivityLauncher.startActivity2(activities.get(path), params, request);
                Router.getInstance().routeNext();
                // The inherited walk through extend policies and children never runs in this
                // override.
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
            return keySet.toArray(new String[keySet.size()]);
        }
    }
}
