package com.zaldevan.carapp.route.engine;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;

/**
 * Description: 路由策略的接口
 */
public interface RoutingPolicy {

    /**
     * Levels follow tree depth: each node accepts children only of the next level, so a SCHEME
     * node takes only AUTHORITY nodes and an AUTHORITY node only PATH nodes.
     */
    enum Level {
        INITIAL,
        SCHEME,
        AUTHORITY,
        PATH,
        EXTEND//扩展路由, 由所在节点在查找子节点之前先行尝试
    }

    /**
     * 开启的方式
     * INNER : 启动APP内的页面
     */
    enum OpenMode {
        INNER,
        PUSH
    }

    /**
     * 获取此策略的路由层次
     *
     * @return 策略的路由层次
     */
    Level getLevel();

    /**
     * 获取路由的所有路径值
     *
     * @return 策略对应的所有路径值
     */
    String[] getPaths();

    /**
     * 在路由树中添加一个子节点
     *
     * @param policy 子节点的路由策略
     */
    void addPolicy(@NonNull RoutingPolicy policy);

    /**
     * 开始路由, 这个过程可能会发生切层(进入到一个新的路由树继续路由)
     *
     * @param uri     目的地的唯一uri标识
     * @param request 这个路由请求
     * @return 是否路由到了终点
     */
    boolean route(CustomURI uri, RouteRequest request);
}
