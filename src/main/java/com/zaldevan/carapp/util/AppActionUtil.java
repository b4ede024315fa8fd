/*
 * Runs in-app actions given as route strings through the Router in INNER mode. An action that
 * arrives while there is no usable activity, or while the app is in the background, is parked in
 * one static field. handlePending runs the parked action later.
 */
package com.zaldevan.carapp.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;

/**
 * 应用内动作: 动作是一个路由地址(rrc://、http、tel: ...). 应用在后台时动作先挂起, 回到前台再执行
 */
public class AppActionUtil {

    /**
     * A single slot, so a newer parked action replaces an older one.
     */
    private static String pendingAction;

    public static void perform(Activity activity, String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Empty actions are dropped earlier, so only a non-empty action is ever parked.
        if (activity == null || activity.isFinishing() || AppStateUtil.isInBackground()) {
            // Only the latest action is kept.
            pendingAction = action;
            return;
        }
        Router.getInstance().routeString(action, RoutingPolicy.OpenMode.INNER);
    }

    public static void handlePending() {
        String action = pendingAction;
        // Cleared before routing, so each parked action runs at most once, even if routing parks a
        // new one.
        pendingAction = null;
        if (!TextUtils.isEmpty(action)) {
            Router.getInstance().routeString(action, RoutingPolicy.OpenMode.INNER);
        }
    }
}
