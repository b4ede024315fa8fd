/*
 * Outcome passed to LocationCallback.
 */
package com.umeng.location.core;

public class LocationResult {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = -1;

    /**
     * Starts as failure; the handler sets STATUS_SUCCESS only together with a LocationPoint
     * payload.
     */
    private int code = STATUS_FAILURE;
    private Object payload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
