/*
 * Base for appointment dialogs. It fixes the dialog at the top size and logs statistics when a
 * dialog is shown or cancelled, using the trackingKey of the request its presenter holds.
 */
package com.zaldevan.carapp.business.appoint.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.submit.view.SubmitDialogController;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

/**
 * 预约对话框的基类，实现<code>AppointView</code>接口，负责展示、关闭时的统计上报。
 */
public abstract class BaseAppointView<T extends AppointRequest> extends SubmitDialogController<AppointSubmitter<T>> implements AppointView<T> {
    public BaseAppointView(@NonNull Activity act) {
        super(act);
        setDialogSize(BaseDialogContent.DialogSize.TOP);
    }

    @Override
    protected void onShown() {
        // Logs only when both a presenter and its request exist; the event name is trackingKey
        // plus _show, or plus _close on cancel.
        if (presenter != null) {
            AppointRequest r = presenter.getRequest();
            if (r != null) {
                StatisticUtils.logEventWithParams(r.trackingKey + "_show", StatisticUtils.buildLoginStatusParams());
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (presenter != null) {
            AppointRequest r = presenter.getRequest();
            if (r != null) {
                StatisticUtils.logEventWithParams(r.trackingKey + "_close", StatisticUtils.buildLoginStatusParams());
            }
        }
    }

    @Override
    public void show(@NonNull T info) {
        // Clears state left from an earlier request, then logs the request's own eventName with
        // its trackingParams when one is set.
        resetState();
        if (!TextUtils.isEmpty(info.eventName)) {
            StatisticUtils.logEventWithParams(info.eventName, info.trackingParams);
        }
    }
}
