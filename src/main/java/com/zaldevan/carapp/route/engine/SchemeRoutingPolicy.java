/*
 * Tree node for one URI scheme that holds AUTHORITY-level children and chooses among them by the
 * URI's authority; its scheme string is the single key the root files it under.
 */
package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.CustomURI;

/**
 * Description:  scheme层路由策略
 */
public class SchemeRoutingPolicy extends AbstractRoutingPolicy {
    protected String scheme;

    public SchemeRoutingPolicy(String scheme) {
        this.level = Level.SCHEME;
        this.scheme = scheme;
    }

    @Override
    protected boolean accepts(@NonNull RoutingPolicy policy) {
        return policy.getLevel() == Level.AUTHORITY;
    }

    @Override
    protected RoutingPolicy findNext(CustomURI uri) {
        return policies.get(uri.getAuthority());
    }

    @Override
    public String[] getPaths() {
        return new String[]{scheme};
    }
}
