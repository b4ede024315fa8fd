/*
 * Reads the ss query parameter from the request URI and, when it is non-empty, stores it as the
 * current session in SessionManager. The request is always returned unchanged.
 */
package com.zaldevan.carapp.route.policy;

import android.text.TextUtils;

import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.util.UriUtil;

import java.util.Map;

public class SavedSearchProcessor implements RouteProcessor {
    @Override
    public RouteRequest process(RouteRequest request) {
        // 从Uri的 ss 参数中解析出session id
        final Map<String, String> params = UriUtil.parseUriQuery(request.getUri());
        // An absent key gives null, which the empty check below skips.
        final String session = params.get("ss");
        if (!TextUtils.isEmpty(session)) {
            SessionManager.getInstance().setSession(session);
        }
        return request;
    }
}
