/*
 * Receives the outcome of one posted LogRequest, either success or failure.
 */
package com.zaldevan.carapp.infoc;

/**
 * 上报结果的回调
 */
public interface PostCallback {
    void onSuccess(LogRequest request);

    void onFailure(LogRequest request);
}
