/*
 * Defines the callback that the request code drives through a request's life: onStart and onFinish
 * around it, onWorkerResult on a worker thread, then onSuccess or onError on the UI thread. Every
 * hook except onWorkerResult does nothing by default. getResponseType tells the sender which type
 * to parse the response into.
 */
package com.zaldevan.carapp.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * api返回信息回调.
 */
public abstract class ApiCallback<T extends BaseResponse> {

    /**
     * Anonymous subclass with BaseResponse as its type argument, so getResponseType resolves to
     * BaseResponse without any override.
     */
    public static final ApiCallback<BaseResponse> defaultCallback = new ApiCallback<BaseResponse>() {};

    /**
     * 请求开始的回调,处于UI线程.
     */
    @UiThread
    public void onStart() {

    }

    /**
     * 请求结束的回调,处于UI线程.
     */
    @UiThread
    public void onFinish() {

    }

    /**
     * 处于子线程.默认保存非空的返回结果.
     *
     * @param result :返回对象.
     */
    @WorkerThread
    public void onWorkerResult(@Nullable final T result) {
        // A null result is skipped. An override that does not call super skips the save.
        if (result != null) {
            result.save();
        }
    }

    /**
     * 请求返回的回调,处于UI线程.
     *
     * @param result :返回对象.
     */
    @UiThread
    public void onSuccess(@Nullable final T result) {

    }

    /**
     * 请求出错的回调,处于UI线程.
     *
     * @param error :请求错误.
     */
    @UiThread
    public void onError(@NonNull final RequestError error) {

    }

    /**
     * 返回预期类型.默认取子类声明的泛型参数.
     *
     * @return : 返回类型信息.
     */
    @NonNull
    public Type getResponseType() {
        // Reads the first type argument of the runtime class's direct superclass. So the class
        // must extend ApiCallback directly with a concrete type, for example new
        // ApiCallback<UserResponse>() {}. ClassCallback and observe supply the type explicitly
        // instead of relying on this.
        return ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
