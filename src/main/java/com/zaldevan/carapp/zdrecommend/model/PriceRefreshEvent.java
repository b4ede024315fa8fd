package com.zaldevan.carapp.zdrecommend.model;

/**
 * 价格筛选框更新事件
 */
public class PriceRefreshEvent {
}
