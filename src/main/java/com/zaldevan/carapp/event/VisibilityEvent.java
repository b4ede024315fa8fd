package com.zaldevan.carapp.event;

/**
 * 筛选面板可见性变化事件, visibility is View.VISIBLE or View.GONE.
 */
public class VisibilityEvent {
    public int visibility;

    public VisibilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
