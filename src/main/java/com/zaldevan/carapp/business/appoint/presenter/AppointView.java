/*
 * Contract that every appointment dialog meets, so AppointDispatcher can show, close and query one
 * without knowing its kind.
 */
package com.zaldevan.carapp.business.appoint.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.business.appoint.AppointRequest;

/**
 * 预约请求的接口，所有用「预约对话框」实现的请求方式都实现本接口
 */
public interface AppointView<T extends AppointRequest> {
    @UiThread
    void show(@NonNull T info);
    void dismiss();
    boolean isShowing();
}
