/*
 * Callback that fills an empty SwipeMenu with items before the list adapter builds that row's menu
 * view.
 */
package com.zaldevan.carapp.library.swipemenulistview;

/**
 * 为每一行填充侧滑菜单项
 */
public interface MenuCreator {

    void create(SwipeMenu menu);
}
