package com.zaldevan.carapp.zdrecommend.model;

/**
 * 城市变化的事件
 */
public class CityChangedEvent {
}
