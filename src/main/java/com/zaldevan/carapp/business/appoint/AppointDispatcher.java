/*
 * Maps each appointment kind to the view that shows it for one activity, and routes a request to
 * the view that matches its type. The constructor builds all four views up front, so dismissAll
 * and isAnyShowing always cover every kind.
 */
package com.zaldevan.carapp.business.appoint;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.business.appoint.presenter.AppointView;
import com.zaldevan.carapp.business.appoint.question.QuestionDialog;
import com.zaldevan.carapp.business.booking.ConsultPresenter;
import com.zaldevan.carapp.business.booking.SubscribePresenter;
import com.zaldevan.carapp.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约对话框调度器
 */
public class AppointDispatcher {
    /**
     * Holds one view per AppointType, looked up by the request's appointType.
     */
    protected Map<AppointConstants.AppointType, AppointView> presenters = new HashMap<>();

    /**
     * The activity must be a BaseActivity, or the casts for the three presenters throw
     * ClassCastException.
     */
    public AppointDispatcher(@NonNull Activity act) {
        presenters.put(AppointConstants.AppointType.CONSULT, new ConsultPresenter((BaseActivity) act, 3));
        presenters.put(AppointConstants.AppointType.DETAIL, new ConsultPresenter((BaseActivity) act, 0));
        presenters.put(AppointConstants.AppointType.PRICE_REMIND, new SubscribePresenter((BaseActivity) act));
        presenters.put(AppointConstants.AppointType.QUESTION, new QuestionDialog(act));
    }

    @UiThread
    public void dispatch(@NonNull AppointRequest request) {
        // A type with no entry is ignored without any error.
        AppointView v = presenters.get(request.appointType);
        if (v != null) {
            v.show(request);
        }
    }

    public void dismissAll() {
        for (Object v : presenters.values()) {
            ((AppointView) v).dismiss();
        }
    }

    /**
     * Returns true at the first view that reports it is showing, and false only when none is
     * showing.
     */
    public boolean isAnyShowing() {
        for (Object v : presenters.values()) {
            if (((AppointView) v).isShowing()) {
                return true;
            }
        }
        return false;
    }
}
