/*
 * Owns one Volley RequestQueue, created lazily from the given context on first use, and adds
 * requests to it with an optional RequestIdentity tag. The two cancel methods scan the queue and
 * cancel requests whose RequestIdentity matches either a request id or a group name. Requests with
 * no tag, or a tag of another type, are never matched by either cancel call.
 */
package com.zaldevan.carapp.library;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.ImageLoader;
import com.zaldevan.carapp.request.RequestIdentity;

/**
 * 请求管理类，负责请求队列的创建、请求的添加和取消。
 */
public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private Context context;

    public RequestManager(Context context) {
        // context is assigned before init runs, so an overriding init can use it. Fields declared
        // in a subclass are not yet initialized at that point.
        this.context = context;
        init();
    }

    /**
     * 初始化，子类可以重写进行自定义
     */
    public void init() {

    }

    /**
     * @return 返回请求队列，不存在时创建。
     */
    public RequestQueue getRequestQueue() {
        // The queue is created on first use, not in the constructor. Without a context set, Volley
        // cannot build it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * 添加请求
     *
     * @param request 请求
     * @param tag     请求标签
     * @param <T>     返回值的泛型
     */
    public <T> void addRequest(Request<T> request, @Nullable RequestIdentity tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * 添加请求
     *
     * @param request 请求
     * @param <T>     返回值的泛型
     */
    public <T> void addRequest(Request<T> request) {
        // Clears any tag already on the request, so neither cancel method can reach it.
        request.setTag((Object) null);
        getRequestQueue().add(request);
    }

    /**
     * 取消请求标识匹配的请求。
     *
     * @param tag 特定标签
     */
    public void cancelRequestsByTag(final String tag) {
        // If no request was ever added, there is no queue yet and there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches on the request id via matchesRequestId; cancelRequestsByTagFilter
                    // below differs only in matching by group.
                    return request.getTag() instanceof RequestIdentity &&
                            ((RequestIdentity) request.getTag()).matchesRequestId(tag);
                }
            });
        }
    }

    /**
     * 取消请求组匹配的请求。
     * @param group 请求组
     */
    public void cancelRequestsByTagFilter(final String group) {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request.getTag() instanceof RequestIdentity &&
                            ((RequestIdentity) request.getTag()).matchesGroup(group);
                }
            });
        }
    }
}
