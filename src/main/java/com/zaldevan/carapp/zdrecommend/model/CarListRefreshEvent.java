package com.zaldevan.carapp.zdrecommend.model;

/**
 * 车列表更新事件
 */
public class CarListRefreshEvent {
}
