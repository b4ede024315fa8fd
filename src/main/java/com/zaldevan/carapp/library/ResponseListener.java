package com.zaldevan.carapp.library;

import com.android.volley.Response;

/**
 * 请求结果监听.
 */
public interface ResponseListener<T> extends Response.Listener<T> {
}
