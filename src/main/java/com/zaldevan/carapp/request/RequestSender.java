/*
 * Singleton entry point that builds, stores, dispatches and cancels requests. send adds each
 * request to a RequestManager store and asks InterceptorManager whether the auth or abtest checks
 * must hold it back; only a request that is not held goes to the dispatcher. Held requests come
 * back later through sendWithFlag, which resends a copy. Cancellation goes to both the store and
 * the dispatcher, and nextId hands out increasing numbers from an atomic counter.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.framework.request.core.RequestManager;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestSender {
    public static final String TAG = "Hermes";

    private final AtomicInteger idCounter = new AtomicInteger(0);

    @NonNull
    private RequestManager requestStore = new RequestManager();

    /**
     * When this is null, send refuses every request and the cancel methods skip the dispatcher.
     */
    @Nullable
    private RequestDispatcher handler = new DefaultRequestDispatcher();

    private RequestSender() {

    }

    public static RequestSender getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Nullable
    public <T extends BaseResponse> HermesRequest<T> send(@NonNull HermesRequest<T> request) {
        LogUtil.logValue(TAG, "Hermes use his power to send " + request.toString());
        // 如果 hermes 仙去，就不再提供服务
        if (handler == null) {
            LogUtil.logValue(TAG, "Hermes has no servant........, can not send");
            return null;
        }

        requestStore.add(request);
        // The request is marked as sent before the interceptor checks, so held requests have been
        // marked too.
        request.notifySend();

        if (InterceptorManager.getInstance().shouldQueue(request)) {
            request.finish();
            // finish() dropped it from the store; it goes back so that it stays cancellable.
            requestStore.add(request);
            return request;
        }

        // A true result means the request is parked in the abtest interceptor; it is finished and
        // not put back in the store, so findRequest cannot see it until it is replayed.
        if (InterceptorManager.getInstance().shouldRetry(request)) {
            request.finish();
        } else {
            // Only requests that pass both checks reach the dispatcher.
            handler.enqueue(request);
        }


        return request;
    }

    /**
     * 被队列拦截器挡下后再次发送的请求
     * @param request 之前被拦截的等待重新请求 的请求
     * @param refreshed 是否是和数据(参数,header)刷新过
     * @param <T> 回包类型
     * @return requeseted object
     */
    @Nullable
    public <T extends BaseResponse> HermesRequest<T> sendWithFlag(@NonNull HermesRequest<T> request,
                                                                  boolean refreshed) {
        if (refreshed) {
            // 如果期前是在等待重发队列中，先从队列中移除，再等待下一次的分发
            requestStore.remove(request);
            // The copy is a new object sent through send, so it is stored again and runs through
            // both checks; callers must use the returned copy, not the original.
            HermesRequest copied = new HermesRequest(request);
            return send(copied);
        } else {
            return send(request);
        }
    }

    @Nullable
    public <T extends BaseResponse> HermesRequest<T> request(
            String url,
            @Nullable Map<String, String> params,
            @NonNull ApiCallback<T> listener,
            @Nullable String requestId,
            int method,
            @Nullable ViewInfo viewInfo) {
        // Same as the longer overload with no response type, so the listener's own type is used.
        return request(url, params, listener, requestId, method, viewInfo, null);
    }

    @Nullable
    public <T extends BaseResponse> HermesRequest<T> request(
            String url,
            @Nullable Map<String, String> params,
            @NonNull ApiCallback<T> listener,
            @Nullable String requestId,
            int method,
            @Nullable ViewInfo viewInfo,
            @Nullable Type responseType) {
        // When no response type is given, the listener's own type is used.
        HermesRequest<T> request = new HermesRequest<>(
                url,
                params,
                listener,
                requestId,
                method,
                viewInfo,
                responseType == null ? listener.getResponseType() : responseType,
                0
        );

        return send(request);
    }

    @Nullable
    public HermesRequest findRequest(@NonNull String id) {
        return requestStore.getById(id);
    }

    public void removeRequest(@NonNull String id) {
        requestStore.removeById(id);
    }

    public void cancelGroup(String groupId) {
        LogUtil.logValue(TAG, "Hermes use his power to cancel group....... " + groupId);
        // Both the store and the dispatcher are told, since a request may be waiting in either
        // one.
        requestStore.cancelByGroup(groupId);
        if (handler != null) {
            handler.cancel(groupId);
        }
    }

    public void cancelById(String id) {
        LogUtil.logValue(TAG, "Hermes use his power to cancel id....... " + id);
        requestStore.cancelById(id);
        if (handler != null) {
            handler.remove(id);
        }
    }

    public int nextId() {
        // Starts at 0 and returns the value before incrementing, so calls give 0, 1, 2 and so on;
        // after Integer.MAX_VALUE it wraps to negative numbers.
        return idCounter.getAndIncrement();
    }

    private static final class SingletonHolder {
        private static final RequestSender INSTANCE = new RequestSender();
    }
}
