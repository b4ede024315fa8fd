/*
 * Tree node for one URI authority that accepts only PATH-level children and picks among them by
 * the URI's first path segment.
 */
package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.LogUtil;

/**
 * Description:  authority层路由策略
 */
public class AuthorityRoutingPolicy extends AbstractRoutingPolicy {
    protected String authority;

    public AuthorityRoutingPolicy(String authority) {
        this.level = Level.AUTHORITY;
        this.authority = authority;
    }

    @Override
    protected boolean accepts(@NonNull RoutingPolicy policy) {
        return policy.getLevel() == Level.PATH;
    }

    @Override
    protected RoutingPolicy findNext(CustomURI uri) {
        // The segment is used as the key exactly as returned, so a child registered as '/coupon'
        // is reached only when this string equals '/coupon'.
        String path = uri.getPathSegment(0);
        LogUtil.logValue("UsedCarLog_route", "The next hop's path[0] is " + path);
        return policies.get(path);
    }

    @Override
    public String[] getPaths() {
        return new String[]{authority};
    }
}
