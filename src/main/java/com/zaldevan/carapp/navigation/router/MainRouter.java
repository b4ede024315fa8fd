/*
 * Handles routing at route level 0 for the home activity. When the router's active state is at
 * this level, the URI authority selects search, the home tab, another tab, or main. Tab switches
 * go through HomeNavigator.navigateTo. Most handled cases advance the router with routeNext, while
 * a successful switch to a non-home tab raises the state to 1 instead.
 */
package com.zaldevan.carapp.navigation.router;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.navigation.HomeNavigator;
import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteState;
import com.zaldevan.carapp.search.SearchOption;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;

public class MainRouter extends BaseRouteAction {
    /**
     * Same keys as HomeNavigator's tab constants.
     */
    public static final String TAB_INDEX = "index";
    public static final String TAB_CARS = "cars";
    public static final String TAB_SALES = "sales";
    public static final String TAB_USER = "user";
    private HomeNavigator navigator;

    /**
     * Only reachable through the public constructor, which always sets navigator.
     */
    private MainRouter(BaseActivity activity) {
        super(activity);
    }

    public MainRouter(BaseActivity activity, @NonNull HomeNavigator navigator) {
        this(activity);
        this.navigator = navigator;
    }

    @Override
    public int getPriority() {
        // isAvailable compares this value with the active state's level, so this router acts only
        // on states at level 0.
        return 0;
    }

    @Override
    public boolean isAvailable() {
        LogUtil.logValue("ZaldevanLog_route", "MainRouter: try route ......");
        boolean isPass = false;
        Router router = Router.getInstance();
        RouteState routeState = router.getActiveState();
        if (routeState != null) {
            if (routeState.state != getPriority()) {
                LogUtil.logValue("ZaldevanLog_route", "MainRouter: route level is not matched: "
                        + getPriority() + "<->" + routeState.state);
            } else {
                CustomURI uri = routeState.target;
                LogUtil.logValue("ZaldevanLog_route", "MainRouter: begin route " + uri.toString());
                String host = uri.getAuthority();
                // For search, nothing is opened here; the router advances and a SearchOption event
                // is posted.
                if (TextUtils.equals(host, "search")) {
                    LogUtil.logValue("ZaldevanLog_route", "MainRouter: route to search");
                    router.routeNext();
                    isPass = true;
                    EventDispatcher.post(new SearchOption(true, "push"));
                } else if (TextUtils.equals(host, "index")) {
                    LogUtil.logValue("ZaldevanLog_route", "MainRouter: route to home");
                    router.routeNext();
                    isPass = true;
                    navigator.navigateTo("index");
                } else {
                    // navigateTo succeeds for cars, sales or user when that tab is not current.
                    // routeNext is not called and the state moves to 1, so this level-0 router no
                    // longer matches this state.
                    if (navigator.navigateTo(host)) {
                        isPass = true;
                        routeState.state = 1;
                    } else if (TextUtils.equals(host, "main")) {
                        LogUtil.logValue("ZaldevanLog_route", "MainRouter: route to main");
                        router.routeNext();
                        isPass = true;
                    } else {
                        // Unknown authorities, and taps on a non-home tab that is already current,
                        // end here: the router advances but false is returned. Example: host cars
                        // while cars is current makes navigateTo return false, it is not main, so
                        // isPass stays false.
                        LogUtil.logValue("ZaldevanLog_route", "MainRouter: finish route " + uri.toString());
                        router.routeNext();
                    }
                }
            }
        }
        return isPass;
    }

}
