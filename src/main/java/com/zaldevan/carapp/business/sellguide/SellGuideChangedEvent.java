package com.zaldevan.carapp.business.sellguide;

/**
 * 卖车向导状态变化事件
 */
public class SellGuideChangedEvent {
}
