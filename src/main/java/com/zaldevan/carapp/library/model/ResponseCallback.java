package com.zaldevan.carapp.library.model;

import android.support.annotation.Nullable;

/**
 * 数据请求的结果回调, 处于UI线程.
 *
 * @param <T> 结果类型
 */
public interface ResponseCallback<T> {

    /**
     * 请求返回. 请求失败时结果为 null.
     */
    void onResult(@Nullable T result);

    /**
     * 请求未能发出或失败, 带着提示信息.
     */
    void onFailure(@Nullable String msg);
}
