/*
 * Callback whose response type comes from a Class given at construction rather than from the
 * generic argument, so it also works where reflection on the superclass would not.
 */
package com.zaldevan.carapp.library;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.response.BaseResponse;

import java.lang.reflect.Type;

/**
 * 返回信息回调,使用类进行标记返回类型.
 */
public class ClassCallback<T extends BaseResponse> extends ApiCallback<T> {

    @NonNull
    private Class<T> responseClass;

    public ClassCallback(@NonNull final Class<T> responseClass) {
        super();
        this.responseClass = responseClass;
    }

    @Override
    public Type getResponseType() {
        return this.responseClass;
    }
}
