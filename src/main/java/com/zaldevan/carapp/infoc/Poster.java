/*
 * Sends one LogRequest to a url; the listener is the PostCallback for its result.
 */
package com.zaldevan.carapp.infoc;

/**
 * 上报数据的发送者
 */
public interface Poster {
    void send(LogRequest request, String url, PostCallback listener);
}
