package com.zaldevan.carapp.route.policy;

import com.zaldevan.carapp.route.RouteRequest;

/**
 * RouteProcessor.
 */
public interface RouteProcessor {
    /**
     * process routeRequest.
     */
    public RouteRequest process(RouteRequest request);
}
