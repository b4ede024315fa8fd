/*
 * One callback through which a subscriber receives FilterEvent instances.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import com.zaldevan.carapp.event.FilterEvent;

/**
 * 过滤器事件订阅者
 */
public interface FilterEventSubscriber {

    void onEventMainThread(FilterEvent event);

}
