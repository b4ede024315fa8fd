package com.zaldevan.carapp.business.compare.event;

/**
 * 比较页面分享事件
 */
public class CompareShareEvent {
}
