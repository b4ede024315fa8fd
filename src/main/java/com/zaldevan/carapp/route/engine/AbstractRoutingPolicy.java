/*
 * Base node of the routing tree. Each node keeps child policies keyed by path string and a list of
 * extend policies. addPolicy files an incoming policy into one of the two by its level. route
 * tries the extend policies first, then hands the URI to the child that findNext picks. Subclasses
 * set level and decide which child levels they accept and which URI part chooses the child.
 */
package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractRoutingPolicy implements RoutingPolicy {
    //路由策略的子节点表
    protected Map<String, RoutingPolicy> policies = new HashMap();
    //路由的扩展策略
    protected List<RoutingPolicy> extendPolicies = new ArrayList<>();
    //这个路由节点所属的路由层次
    protected Level level;

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public abstract String[] getPaths();

    @Override
    public void addPolicy(@NonNull RoutingPolicy policy) {
        LogUtil.logValue("UsedCarLog_route",
                "Try to addPolicy: " + policy.getLevel() + " -> " + level);
        // Extend policies bypass accepts and getPaths, so a node of any level takes them.
        if (policy.getLevel() == Level.EXTEND) {
            extendPolicies.add(policy);
        } else if (accepts(policy)) {
            // getPaths is read once, at insertion, so keys the policy gains later are never added
            // here, and an empty array registers nothing. A key already present is replaced by the
            // newer policy.
            for (String path : policy.getPaths()) {
                if (path != null) {
                    LogUtil.logValue("UsedCarLog_route", "AddPolicy: " + policy.getLevel() + ":" + path + " -> "
                            + level);
                    policies.put(path, policy);
                }
            }
        }
    }

    /**
     * 判断是否接收这个路由级别的策略
     *
     * @param policy 需要判断的策略
     * @return 是否接收
     */
    protected abstract boolean accepts(@NonNull RoutingPolicy policy);

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", level + " try to route to " + uri.toString());
        // Extend policies run in the order they were added, and the first one to return true ends
        // the walk, ahead of any child lookup.
        for (RoutingPolicy extendPolicy : extendPolicies) {
            //如果有某个扩展策略匹配, 那么直接扩展策略处理
            if (extendPolicy.route(uri, request)) {
                return true;
            }
        }
        RoutingPolicy next = findNext(uri);

        // Returns false when no child matches; otherwise it returns whatever the child's route
        // reports.
        return next != null && next.route(uri, request);
    }

    /**
     * 找到下一个子节点
     *
     * @param uri 需要路由的uri
     * @return 下一个子节点的路由策略
     */
    @Nullable
    protected abstract RoutingPolicy findNext(CustomURI uri);
}
