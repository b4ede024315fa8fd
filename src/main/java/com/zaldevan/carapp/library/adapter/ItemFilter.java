package com.zaldevan.carapp.library.adapter;

/**
 * 列表项过滤条件: 只有 accept 返回 true 的项进入适配器
 */
public interface ItemFilter<T> {

    boolean accept(T item);
}
