package com.zaldevan.carapp.event;

/**
 * 用户资料变化事件.
 */
public class ProfileChangedEvent {
}
