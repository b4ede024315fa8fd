package com.zaldevan.carapp.event;

/**
 * 有待处理的通知(应用内动作)的事件.
 */
public class NoticeEvent {
}
