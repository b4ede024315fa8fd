/*
 * A route action that never handles a route itself, since isAvailable always returns false. When
 * the router's active state has this action's priority and targets the user authority, it asks the
 * router to move on to the next route. A mismatched priority is only logged.
 */
package com.zaldevan.carapp.router.mine;

import android.text.TextUtils;

import com.zaldevan.carapp.business.mine.MineFragment;
import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.route.RouteState;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.LogUtil;

public class MineRouter extends BaseRouteAction {

    private MineFragment config;

    public MineRouter(final BaseActivity baseActivity, MineFragment config) {
        this(baseActivity);
        this.config = config;
    }

    private MineRouter(final BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public boolean isAvailable() {
        LogUtil.logValue("ZaldevanLog_route", "MineRouter: try route.......");
        Router router = Router.getInstance();
        RouteState routeState = router.getActiveState();
        if (routeState != null) {
            if (routeState.state != getPriority()) {
                LogUtil.logValue("ZaldevanLog_route", "MineRouter:  route level is not matched: " + getPriority() + "<->" + routeState.state);
            } else if (TextUtils.equals(routeState.target.getAuthority(), "user")) {
                //优先级一致且目标为user时，转到下一个路由
                router.routeNext();
            }
        }
        return false;
    }

    @Override
    public int getPriority() {
        // Compared against the active state's level in isAvailable; only level 1 can trigger
        // routeNext.
        return 1;
    }

}
