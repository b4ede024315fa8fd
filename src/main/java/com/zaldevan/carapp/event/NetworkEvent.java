package com.zaldevan.carapp.event;

/**
 * 网络连接状态变化事件.
 */
public class NetworkEvent {
}
