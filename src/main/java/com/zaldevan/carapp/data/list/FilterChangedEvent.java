package com.zaldevan.carapp.data.list;

/**
 * 筛选条件已更新事件
 */
public class FilterChangedEvent {
}
