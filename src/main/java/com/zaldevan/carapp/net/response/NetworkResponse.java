/*
 * Bundles a status code, the raw body bytes and the headers, and decodes the body to text once, in
 * the constructor, using the charset that ParamsEncoder picks from the headers.
 */
package com.zaldevan.carapp.net.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.request.ParamsEncoder;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求的响应数据
 */
public class NetworkResponse {
    public final int statusCode;
    @Nullable
    public final byte[] body;
    @Nullable
    public String text;
    @NonNull
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, @Nullable byte[] body,
            @NonNull Map<String, String> headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        // text stays null when body is null or when the charset name is unsupported. The exception
        // is only printed, so callers must handle a null text even when a body is present.
        String text = null;
        try {
            if (body != null) {
                text = new String(body, ParamsEncoder.getCharset(headers));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.text = text;
    }
}
