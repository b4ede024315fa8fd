package com.zaldevan.carapp.infoc;

/**
 * 上报服务的状态, held by ServiceHolder
 */
public class InfoState {
}
