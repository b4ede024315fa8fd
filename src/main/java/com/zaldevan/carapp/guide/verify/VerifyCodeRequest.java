/*
 * Holds what one API call needs: endpoint name, a parameter map, session id, an integer request
 * type and the Type the response is parsed into. Only the parameters can change after
 * construction, through putParam and removeParam, which the verification presenter uses to add or
 * drop the verify_code entry between sends.
 */
package com.zaldevan.carapp.guide.verify;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 封装接口数据
 */
public class VerifyCodeRequest {

    private final String name;
    @Nullable
    private Map<String, String> params;
    @Nullable
    private final String sessionId;
    private final int requestType;
    private final Type responseType;

    public VerifyCodeRequest(String name, @Nullable Map<String, String> params, @Nullable String sessionId,
            int requestType, Type responseType) {
        this.name = name;
        // The map passed in is kept as is, so changes made here also show in the caller's map.
        this.params = params;
        this.sessionId = sessionId;
        this.requestType = requestType;
        this.responseType = responseType;
    }

    /**
     * Creates the map on first use when none was given; getParams returns this same map, so later
     * reads see the change.
     */
    public void putParam(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Map<String, String> getParams() {
        return params;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public int getRequestType() {
        return requestType;
    }

    public Type getResponseType() {
        return responseType;
    }

    /**
     * Does nothing when there is no map or the key is absent.
     */
    public void removeParam(String key) {
        if ((params != null) && (params.containsKey(key))) {
            params.remove(key);
        }
    }
}
