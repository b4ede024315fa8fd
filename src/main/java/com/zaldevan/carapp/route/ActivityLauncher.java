/*
 * Builds and fires an explicit Intent for a given Activity class from a route request, and starts
 * it on the application object. Both public entry points funnel into one private method. That
 * method picks task flags from the request's open mode, copies string parameters into extras and
 * attaches the request's URI. It logs each step under the route tag that the rest of the routing
 * code also uses.
 */
package com.zaldevan.carapp.route;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class ActivityLauncher {
    public static final String TAG_ROUTE = "CarAppLog_route";

    // rrc://
    public static final String SCHEME = "rrc";
    // tel scheme
    public static final String SCHEME_TEL = "tel";
    public static final String SCHEME_MAILTO = "mailto";

    public static final String KEY_PREFER_WEBVIEW = "ui_prefer_webview";

    /**
     * 启动一个Activity
     */
    public static void startActivity2(@NonNull Class<? extends Activity> clazz, @Nullable Map<String, String> params,
                                      @NonNull RouteRequest request) {
        startActivityWithFlags(clazz, params, request, false);
    }

    /**
     * An INNER request with isSingleInstance gets NEW_TASK, CLEAR_TOP and SINGLE_TOP. Any
     * non-INNER request gets NEW_TASK and CLEAR_TASK plus the MAIN action and LAUNCHER category,
     * even when isSingleInstance is true, because the first branch requires an inner source. An
     * INNER request without isSingleInstance keeps NEW_TASK alone.
     */
    private static void startActivityWithFlags(@NonNull Class<? extends Activity> clazz, @Nullable Map<String, String> params,
                                               @NonNull RouteRequest request, boolean isSingleInstance) {
        LogUtil.logValue(ActivityLauncher.TAG_ROUTE,
                "Route to activity: " + clazz.getSimpleName() + ", from: " + request.getSource() + ", isSingleActivity: " + isSingleInstance);
        final boolean fromRouting = request.getSource() != RoutingPolicy.OpenMode.INNER;
        Intent intent = new Intent();
        intent.setClass(CarApp.getInstance(), clazz);
        // NEW_TASK is needed because the start goes through the application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isSingleInstance && !fromRouting) {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (fromRouting) {
            // 从外部打开，清空任务栈并作为启动入口打开
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
        }

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                LogUtil.logValue(ActivityLauncher.TAG_ROUTE, "Route params: " + param.getKey() + " " + param.getValue());
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        CustomURI uri = request.getUri();
        // isValid also applies any pending edits to the URI, so the extra carries the rebuilt
        // string.
        if (uri != null && uri.isValid()) {
            intent.putExtra(RouteUris.KEY_ROUTE_URI, uri.toUri().toString());
        }
        CarApp.getInstance().startActivity(intent);
    }


    /**
     * 启动一个Activity，添加 FLAG_ACTIVITY_CLEAR_TOP 和 FLAG_ACTIVITY_SINGLE_TOP flag
     */
    public static void startSingleActivity(@NonNull Class<? extends Activity> clazz, @Nullable Map<String, String> params,
                                           @NonNull RouteRequest request) {
        startActivityWithFlags(clazz, params, request, true);
    }
}
