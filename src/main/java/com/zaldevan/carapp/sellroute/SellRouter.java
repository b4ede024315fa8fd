/*
 * Handles routes whose target authority is "sales" at route level 1. isAvailable reads the
 * Router's active state. When the level and the authority both match and the query has "fh", that
 * value is passed to the fragment as its source and the route is accepted with true. Without "fh",
 * it asks the Router to move on through routeNext; every other mismatch is only logged. In every
 * case except acceptance, it returns false.
 */
package com.zaldevan.carapp.sellroute;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteState;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.SellFragment;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.UriUtil;

import java.util.Map;

public class SellRouter extends BaseRouteAction {
    /**
     * Private so that every instance comes from the public constructor and therefore has a
     * fragment.
     */
    private SellRouter(@NonNull BaseActivity activity) {
        super(activity);
    }

    private SellFragment fragment;

    public SellRouter(@NonNull BaseActivity activity, @NonNull SellFragment fragment) {
        this(activity);
        this.fragment = fragment;
    }

    @Override
    public int getPriority() {
        // The route level this handler answers; isAvailable compares it with the active state's
        // level.
        return 1;
    }

    @Override
    public boolean isAvailable() {

        boolean result = false;

        LogUtil.logValue("ZaldevanLog_route", "SellRouter: try route.......");

        RouteState state = Router.getInstance().getActiveState();
        if (state != null) {
            if (state.state != getPriority()) {
                LogUtil.logValue("ZaldevanLog_route",
                        "SellRouter:  route level is not matched: " + getPriority() + "<->" + state.state);
            } else {
                CustomURI target = state.target;
                String authority = target.getAuthority();
                if (TextUtils.equals(authority, "sales")) {
                    Map<String, String> map = UriUtil.parseUriQuery(target);
                    if (map.containsKey("fh")) {
                        String fh = map.get("fh");
                        LogUtil.logValue("ZaldevanLog_route", "SellRouter: set first hop: " + fh);
                        fragment.setSource(fh);
                        result = true;
                    } else {
                        // The route is handed on to the next handler, but this method still
                        // returns false.
                        Router.getInstance().routeNext();
                    }
                } else {
                    LogUtil.logValue("ZaldevanLog_route",
                            "SellRouter: authority is not matched: " + authority);
                }
            }
        }

        return result;
    }
}
