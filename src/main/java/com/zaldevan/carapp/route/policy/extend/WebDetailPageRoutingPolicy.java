/*
 * Extend policy that turns a car page URL from the mobile site into the native detail page. It
 * first requires the whole URI text to match a host pattern. It then pulls a 16-character car id
 * out of the path with CAR_URL_PATTERN and starts DetailPageActivity with it. A ui_prefer_webview
 * query key makes it return false, so the parent goes on to its other policies.
 */
package com.zaldevan.carapp.route.policy.extend;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: web形式的详情页面路由到native的详情页面
 * <p/>
 * note : 通过在web上点击详情而产生的路由, 这些路由属于web形的路由, 路由到native的页面, 其实是通过打开新的详情这个Activity来实现的
 */
public class WebDetailPageRoutingPolicy implements RoutingPolicy {

    /**
     * Group 1 is the optional leading segment before /car and group 2 is the id, so
     * '/bj/car/abcd1234abcd1234/x' gives 'abcd1234abcd1234'.
     */
    private static final int CAR_ID_GROUP = 2;
    /**
     * \w{16} takes exactly 16 word characters after /car/, and anything longer runs into the
     * trailing .*, so a longer id is cut to its first 16.
     */
    private static final Pattern CAR_URL_PATTERN = Pattern.compile("^(\\/\\w+)?\\/car\\/(\\w{16}).*");

    @Override
    public Level getLevel() {
        return Level.EXTEND;
    }

    @Override
    public String[] getPaths() {
        return new String[0];
    }

    /**
     * Children are ignored; this policy only ever answers route itself.
     */
    @Override
    public void addPolicy(@NonNull RoutingPolicy policy) {

    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "WebDetailpageRoutingPolicy try to route " + uri.toString());
        URI javaUri = uri.toUri();
        // String.matches must cover the whole text, so the .* at both ends turns this into a
        // contains-style check.
        if (javaUri == null || !javaUri.toString().matches(".*m\\.usedcar\\.example.*car.*")) {
            return false;
        }
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            Matcher matcher = CAR_URL_PATTERN.matcher(path);
            if (matcher.matches()) {
                String carId = matcher.group(CAR_ID_GROUP);
                if (!TextUtils.isEmpty(carId)) {
                    LogUtil.log("WebDetailpageRoutingPolicy open detail page from web page, carId is " + carId);
                    Intent intent = new Intent(CarApp.getInstance(), DetailPageActivity.class);

                    Map<String, String> extraParams = UriUtil.parseUriQuery(uri);
                    // A null map is tolerated, in which case no fh is copied.
                    if (extraParams != null) {
                        if (extraParams.containsKey("ui_prefer_webview")) {
                            // 不会打开native 详情页
                            return false;
                        }
                        if (extraParams.containsKey("fh")) {
                            // 需要把fh传到native app的详情页
                            intent.putExtra("fh", extraParams.get("fh"));
                        }
                    }

                    // NEW_TASK is needed because the intent is started from the application object
                    // rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("used_car_id", carId);

                    CarApp.getInstance().startActivity(intent);

                    // Only fh is carried over from the query, and Router.routeNext is not called
                    // here.
                    return true;
                }
            }
        }

        return false;
    }
}
