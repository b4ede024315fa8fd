package com.zaldevan.carapp.zdrecommend.model;

/**
 * 当页的筛选状态被重置的事件
 */
public class FilterResetEvent {
}
