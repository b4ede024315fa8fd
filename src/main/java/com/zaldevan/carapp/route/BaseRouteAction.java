/*
 * Abstract base for actions bound to a BaseActivity; by default an action reports itself
 * unavailable, and each subclass supplies a priority.
 */
package com.zaldevan.carapp.route;

import com.zaldevan.carapp.ui.activity.BaseActivity;

public abstract class BaseRouteAction {
    protected BaseActivity activity;

    public BaseRouteAction(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isAvailable() {
        return false;
    }

    public abstract int getPriority();
}
