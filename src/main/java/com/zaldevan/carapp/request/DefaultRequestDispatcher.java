/*
 * Hands requests to the app-wide helper. enqueue wraps each one in a RequestWrapper and adds it
 * under its tag. cancel passes an id to the helper's tag-filter cancel, and remove passes it to
 * the exact-tag cancel.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.library.net.RequestWrapper;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.CarApp;

public class DefaultRequestDispatcher implements RequestDispatcher {

    @Override
    public <T extends BaseResponse> void enqueue(@NonNull HermesRequest<T> request) {
        RequestWrapper<T> requestWrapper = new RequestWrapper<>(request);
        CarApp.getHelper().addRequest(requestWrapper, request.getTag());
    }

    @Override
    public void cancel(String id) {
        CarApp.getHelper().cancelRequestsByTagFilter(id);
    }

    @Override
    public void remove(String id) {
        CarApp.getHelper().cancelRequestsByTag(id);
    }
}
