/*
 * Shows a PriceAppointView for a price appointment and submits the resulting intent. subscribe
 * dismisses any earlier view and builds a new one whose callback stamps the intent with status 2.
 * The callback then cancels the prior subscription and starts either the full intent pipeline or a
 * login check that reports by toast: success on a successful result, failure on a stream error.
 * dismiss closes the view and the latest subscription, and isShowing also counts a request that is
 * still subscribed.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointView;
import com.zaldevan.carapp.business.appoint.presenter.AppointView;
import com.zaldevan.carapp.business.appoint.presenter.ResultCallback;
import com.zaldevan.carapp.business.buyextra.LoginCheckFunc;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SubscribePresenter implements AppointView, ResultCallback<PriceAppointInfo> {

    @Nullable
    private PriceAppointView presenter;
    @NonNull
    private BaseActivity activity;
    @Nullable
    private Subscription subscription;

    public SubscribePresenter(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show(@NonNull AppointRequest data) {
        // Throws ClassCastException unless data is a PriceAppointInfo; the call then resolves to
        // show(PriceAppointInfo), which calls subscribe.
        show((PriceAppointInfo) data);
    }

    /**
     * Does nothing without an activity; the old view is dismissed before the field is overwritten,
     * because afterwards dismiss could no longer reach it.
     */
    public void subscribe(@NonNull PriceAppointInfo info) {
        if (activity != null) {
            if (presenter != null) {
                presenter.dismiss();
            }
            presenter = new PriceAppointView(activity, new IntentCallback() {
                @Override
                public void onIntentReady(boolean tel, @NonNull IntentInfo info) {
                    info.setStatus(2);
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                    if (tel) {
                        subscription = IntentRequests.submitIntent(activity, info).subscribe();
                    } else {
                        // Unlike the other presenters, this login-check path has no
                        // onTerminateDetach and reports through toasts instead of a finish dialog.
                        subscription = Observable.just(new LoginCheckFunc.Request<SeeCarResult>(info.getPhone(), info.getSubmitSource(), null))
                                .flatMap(new LoginCheckFunc(activity))
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable roleQueryError) {
                                        // Any error in the login-check stream shows the same
                                        // failure toast as an error reported by the view.
                                        ToastUtil.showFailToast(R.string.subscript_fail);
                                    }

                                    @Override
                                    public void onNext(Object seeCarResultResult) {
                                        // An item that is not a Result, or an unsuccessful Result,
                                        // shows nothing, and completion alone shows no toast.
                                        if (seeCarResultResult instanceof LoginCheckFunc.Result) {
                                            if (((LoginCheckFunc.Result) seeCarResultResult).isSuccess()) {
                                                ToastUtil.showSuccessToast(R.string.subscript_succ);
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onError() {
                    ToastUtil.showFailToast(R.string.subscript_fail);
                }
            });
            // The view receives the original PriceAppointInfo, not the IntentInfo that its
            // callback later gets.
            presenter.show(info);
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
    public void show(@NonNull PriceAppointInfo data) {
        subscribe(data);
    }

    @Override
    public boolean isShowing() {
        // True while a submission is still subscribed or while the view is showing.
        return subscription != null && !subscription.isUnsubscribed() || presenter != null && presenter.isShowing();
    }
}
