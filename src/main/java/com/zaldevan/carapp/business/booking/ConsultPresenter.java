/*
 * Shows a ConsultAppointView for an appointment request and submits the intent that the view
 * produces. Each submitAppoint dismisses the previous view and builds a new one. Its callback tags
 * the intent with the source given at construction, cancels the prior subscription, and starts
 * either the full intent pipeline or a login check that shows a consult-success dialog. dismiss
 * closes the view and the latest subscription.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.consult.ConsultAppointView;
import com.zaldevan.carapp.business.appoint.presenter.AppointView;
import com.zaldevan.carapp.business.appoint.presenter.ResultCallback;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.ToastUtil;

import rx.Subscription;

public class ConsultPresenter implements AppointView, ResultCallback {

    @Nullable
    private ConsultAppointView presenter;
    @NonNull
    private BaseActivity activity;
    @Nullable
    private Subscription subscription;
    /**
     * Set only by the constructor and copied into the status of every submitted intent.
     */
    private int source = 0;

    public ConsultPresenter(@NonNull final BaseActivity activity, final int source) {
        this.activity = activity;
        this.source = source;
    }

    /**
     * Accepts any object but casts it to AppointRequest, so any other type throws
     * ClassCastException.
     */
    @Override
    public void show(@NonNull Object data) {
        submitAppoint((AppointRequest) data);
    }


    public void submitAppoint(@NonNull AppointRequest request) {
        if (activity != null) {
            if (presenter != null) {
                presenter.dismiss();
            }
            // Overwrites the field, so dismiss and isShowing only see the newest view.
            presenter = new ConsultAppointView(activity, new IntentCallback() {
                @Override
                public void onIntentReady(boolean tel, @NonNull IntentInfo info) {
                    info.setStatus(source);
                    // In RxJava unsubscribing an already finished subscription does nothing, so no
                    // isUnsubscribed check is needed.
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                    if (tel) {
                        subscription = IntentRequests.submitIntent(activity, info).subscribe();
                    } else {
                        // submitAndNotify subscribes itself and returns the Subscription, so it is
                        // stored directly.
                        subscription = IntentRequests.submitAndNotify(activity, info.getPhone(), info.getSubmitSource(),
                                DisplayUtils.getString(R.string.submit_success),
                                DisplayUtils.getString(R.string.consult_success_desc));
                    }
                }

                @Override
                public void onError() {
                    // Failures reported by the view itself show a generic submit-failed toast.
                    ToastUtil.showFailToast(R.string.common_submit_failed);
                }
            });
            presenter.show(request);
        }
    }

    @Override
    public void dismiss() {
        if (presenter != null) {
            presenter.dismiss();
        }
        // Each submission releases the previous one, so only the latest one is released here.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void show(@NonNull AppointRequest data) {
        submitAppoint(data);
    }

    @Override
    public boolean isShowing() {
        return subscription != null && !subscription.isUnsubscribed() || presenter != null && presenter.isShowing();
    }
}
