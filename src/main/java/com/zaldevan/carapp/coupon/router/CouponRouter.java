/*
 * A route action that handles the "user" authority for coupon paths, which are the coupon list and
 * a single coupon. It acts only while the Router's active state value equals this action's
 * priority of 0. It then announces the destination by posting a CouponUsedEvent through
 * EventDispatcher and calls routeNext on the router. Any other state or URI is declined by
 * returning false.
 */
package com.zaldevan.carapp.coupon.router;

import android.text.TextUtils;

import com.zaldevan.carapp.event.CouponUsedEvent;
import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteState;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 查看优惠券列表页、优惠券详情页的路由
 */
public class CouponRouter extends BaseRouteAction {

    public CouponRouter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        LogUtil.logValue("ZaldevanLog_route", "CouponRouter: try route.......");
        Router router = Router.getInstance();
        // With no active state there is nothing to route, and the logs go through LogUtil under
        // the same tag throughout.
        RouteState state = router.getActiveState();
        if (null == state) {
            return false;
        }
        if (state.state != getPriority()) {
            LogUtil.logValue("ZaldevanLog_route", "CouponRouter: uri has been processed");
            return false;
        }

        CustomURI uri = state.target;
        LogUtil.logValue("ZaldevanLog_route", "CouponRouter: begin route: " + uri.toString());
        // Path segments are compared with their leading slash, so the first segment must be
        // exactly "/coupons" or "/coupon".
        if (TextUtils.equals(uri.getAuthority(), "user")) {
            String decodedPath = uri.getPathSegment(0);
            LogUtil.logValue("ZaldevanLog_route", "CouponRouter: path is " + decodedPath);
            if (TextUtils.equals(decodedPath, "/coupons")) {
                // coupon list page
                LogUtil.logValue("ZaldevanLog_route", "CouponRouter: route to coupon list");
                // The list page is signalled by an event with an empty id and a false flag.
                EventDispatcher.post(new CouponUsedEvent("", false));
                router.routeNext();
                return true;
            } else if (TextUtils.equals(decodedPath, "/coupon")) {
                // coupon detail page
                String couponId = uri.getPathSegment(1);
                if (!TextUtils.isEmpty(couponId)) {
                    couponId = couponId.substring(1);
                    LogUtil.logValue("ZaldevanLog_route", "CouponRouter: route to coupon detail " + couponId);
                    EventDispatcher.post(new CouponUsedEvent(couponId, true));
                }
                // routeNext and true are returned even when the id segment is empty, in which case
                // no event is posted.
                router.routeNext();
                return true;
            }
        }
        // Reached for any authority other than "user" or any other first path segment.
        return false;
    }
}
