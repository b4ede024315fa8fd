package com.zaldevan.carapp.route.policy;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 对Push打开的页面，先走Home，然后根据触发情况，打开其他页面。
 */

public class PushRouteProcessor implements RouteProcessor {

    @Override
    public RouteRequest process(RouteRequest request) {
        if (request.getSource() == RoutingPolicy.OpenMode.PUSH) {
            LogUtil.logValue("ZaldevanLog_route", "PushRouteRequestProcessor process " + request.toString());
            // 先enqueue push的请求，然后将当前的请求换成打开主页。
            Router.getInstance().enqueue(
                    new RouteRequest(RoutingPolicy.OpenMode.INNER, request.getUri())
            );
            CustomURI uri = new CustomURI("rrc://main");
            // A new request is built and keeps the PUSH source; the queued request carries the
            // original URI with the INNER mode.
            request = new RouteRequest(request.getSource(), uri);
        }
        return request;
    }
}
