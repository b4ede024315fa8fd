package com.zaldevan.carapp.zdrecommend.model;

/**
 * 解除今日推荐入口防重复点击的事件
 */
public class ClickGuardEvent {
}
