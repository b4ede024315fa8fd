/*
 * Root of the routing tree: it accepts only SCHEME-level children, looks them up by the URI's
 * scheme, and lists its own level name as its single path.
 */
package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.LogUtil;

/**
 * Description: 初始路由策略, 此类是为了统一 路由树这种连续的层次结构, 所以每次的路由都会从这里开始
 */
public class InitialRoutingPolicy extends AbstractRoutingPolicy {
    //初始节点的名字
    private String levelName;

    public InitialRoutingPolicy() {
        // The root has no URI part of its own, so its one path is just the text of Level.INITIAL.
        levelName = Level.INITIAL.toString();
        this.level = Level.INITIAL;
    }

    @Override
    protected boolean accepts(@NonNull RoutingPolicy policy) {
        return policy.getLevel() == Level.SCHEME;
    }

    @Nullable
    @Override
    protected RoutingPolicy findNext(CustomURI uri) {
        LogUtil.logValue("UsedCarLog_route", "Initial route to " + uri + " " + uri.getScheme());

        return policies.get(uri.getScheme());
    }

    @Override
    public String[] getPaths() {
        return new String[]{levelName};
    }
}
