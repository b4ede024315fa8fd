package com.zaldevan.carapp.event;

/**
 * 本地保存的优惠券发生变化的事件.
 */
public class CouponChangedEvent {
}
