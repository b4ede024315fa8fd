/*
 * Holds the Router's current target URI and a state code that the Router switches between active
 * and idle.
 */
package com.zaldevan.carapp.route;

/**
 * 当前route正在处理的{@link CustomURI}
 */
public class RouteState {
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_IDLE = 2;

    public CustomURI target;
    public int state = STATE_ACTIVE;
}
