package com.zaldevan.carapp.request;

import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;

/**
 * Queues requests and lets them be canceled by group or dropped by request id.
 */
public interface RequestDispatcher {

    <T extends BaseResponse> void enqueue(HermesRequest<T> request);

    void cancel(String id);

    void remove(String id);
}
