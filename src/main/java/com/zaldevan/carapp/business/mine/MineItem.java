/*
 * Immutable pair of a view type and its bind data; data is untyped, so the holder chosen by
 * viewType must cast it to the type it expects.
 */
package com.zaldevan.carapp.business.mine;

/**
 * 我的页面列表中的一项: 视图类型(决定 MineAdapter 使用的 holder)和交给 holder 绑定的数据.
 */
public class MineItem {

    private final int viewType;
    private final Object data;

    public MineItem(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}
