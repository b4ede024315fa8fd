package com.zaldevan.carapp.business.subscription.event;

/**
 * 最新的订阅信息有变化, 首页的订阅入口据此刷新
 */
public class SubscriptionChangedEvent {
}
