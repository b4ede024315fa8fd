package com.zaldevan.carapp.route.policy;

import android.text.TextUtils;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;

/**
 * 对 rebase_home 进行处理。
 */

public class RebaseHomeProcessor implements RouteProcessor {

    @Override
    public RouteRequest process(RouteRequest request) {
        final CustomURI uri = request.getUri();
        final String rebaseHomeParam = uri.getQueryParam("rebase_home");
        // Only the exact string "1" matches; a missing parameter gives null and fails the check.
        // The queued URI no longer carries the flag, so it is not rebased again if it reaches this
        // step.
        if (TextUtils.equals(rebaseHomeParam, "1")) {
            // rebase_home操作完成，需要将uri里面的rebase_home参数去掉。
            uri.removeQueryParam("rebase_home");
            // 先enqueue当前的请求，然后将当前的请求换成打开主页。
            Router.getInstance().enqueue(
                    new RouteRequest(RoutingPolicy.OpenMode.INNER, uri)
            );
            CustomURI newUri = new CustomURI("rrc://main");
            request = new RouteRequest(request.getSource(), newUri);
        }
        return request;
    }
}
