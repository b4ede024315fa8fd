package com.zaldevan.carapp.event;

import android.os.Bundle;

import com.zaldevan.carapp.carlistpage.FilterHeaderController;

/**
 * 筛选面板显示事件: type is the panel being shown, extras carries optional arguments.
 */
public class FilterEvent {
    private FilterHeaderController.FilterType type;
    public Bundle extras;

    public FilterEvent(FilterHeaderController.FilterType type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    public FilterHeaderController.FilterType getType() {
        return type;
    }
}
