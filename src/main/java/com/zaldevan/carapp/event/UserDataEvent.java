package com.zaldevan.carapp.event;

/**
 * 用户数据更新事件.
 */
public class UserDataEvent {
}
