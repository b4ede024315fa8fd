/*
 * Holds one report's encoded bytes, its priority and its reply callback in final fields set by the
 * constructor.
 */
package com.zaldevan.carapp.infoc;

/**
 * 一次上报请求: 数据, 优先级和应答回调
 */
public class LogRequest {
    private final byte[] data;
    private final int priority;
    private final ResponseCallback callback;

    public LogRequest(byte[] data, int priority, ResponseCallback callback) {
        // The array is kept as given, not copied.
        this.data = data;
        this.priority = priority;
        this.callback = callback;
    }

    public byte[] getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
