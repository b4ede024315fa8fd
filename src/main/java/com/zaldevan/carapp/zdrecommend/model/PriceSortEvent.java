package com.zaldevan.carapp.zdrecommend.model;

/**
 * 当页价格排序事件
 */
public class PriceSortEvent {
}
