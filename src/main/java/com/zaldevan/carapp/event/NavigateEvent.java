package com.zaldevan.carapp.event;

/**
 * 首页切换底部标签的事件, destination names the tab to show.
 */
public class NavigateEvent {
    public String destination;

    public NavigateEvent(String destination) {
        this.destination = destination;
    }
}
