package com.zaldevan.carapp.zdrecommend.model;

/**
 * 点了搜索之后的事件
 */
public class SearchStartEvent {
}
