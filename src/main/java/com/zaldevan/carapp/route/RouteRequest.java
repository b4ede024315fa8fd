/*
 * Pairs the open mode a route came from with its target URI; the source is fixed at construction,
 * while setUri lets the target be replaced.
 */
package com.zaldevan.carapp.route;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.engine.RoutingPolicy;

/**
 * 路由请求
 */
public class RouteRequest {
    @NonNull
    private RoutingPolicy.OpenMode source;
    @NonNull
    private CustomURI uri;

    @NonNull
    public RoutingPolicy.OpenMode getSource() {
        // ActivityLauncher treats INNER as an in-app route and handles every other source as an
        // external open.
        return source;
    }

    @NonNull
    public CustomURI getUri() {
        return uri;
    }

    public void setUri(@NonNull CustomURI uri) {
        this.uri = uri;
    }

    public RouteRequest(@NonNull RoutingPolicy.OpenMode source, @NonNull CustomURI uri) {
        this.source = source;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "[Uri " + getUri() + " " + getSource() + "]";
    }
}
