/*
 * Wraps a BargainDialog as a BargainView and turns the intent the dialog submits into a request
 * chain. The constructor builds the dialog and registers an IntentCallback. Each submission marks
 * the intent with status 1, cancels any unfinished earlier submission, and starts either the full
 * IntentRequests pipeline (tel true) or a login check alone, which shows a finish dialog on
 * success. Both paths end by passing the intent's car id and owner price to the optional
 * PriceListener once the stream completes. Binding, item listeners and the showing state go
 * through the dialog, and release dismisses it and cancels the one held subscription.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.bargain.BargainDialog;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.bargain.BargainView;
import com.zaldevan.carapp.business.buyextra.LoginCheckFunc;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.detailpage.bargain.BargainLoadingListener;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;

import java.util.IllegalFormatException;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

public class AppointPresenter implements BargainView {

    /**
     * Notified once for each completed submission, with the intent's car id and its owner price
     * converted to a double.
     */
    public interface PriceListener {
        void onPriceChanged(String carId, double price);
    }

    @NonNull
    private final BaseActivity activity;
    @NonNull
    private final BargainDialog presenter;
    /**
     * Holds only the most recent submission; each submit replaces it, and release and isShowing
     * read it.
     */
    @Nullable
    private Subscription subscription;
    @Nullable
    private PriceListener listener;

    public AppointPresenter(@NonNull BaseActivity activity) {
        this.activity = activity;
        presenter = new BargainDialog(this.activity);
        presenter.setSubmitCallback(new IntentCallback() {
            @Override
            public void onIntentReady(boolean tel, @NonNull final IntentInfo info) {
                info.setStatus(1);
                // Both branches share this completion step; it reads the listener field when it
                // runs, so a listener set after submitting is still notified.
                final Action0 action = new Action0() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onPriceChanged(info.getCarId(), info.getOwnerPrice().doubleValue());
                        }
                    }
                };
                // Cancels an unfinished earlier submission so that its completion action never
                // fires alongside the new one.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                if (tel) {
                    // doOnCompleted runs only on normal completion, not on error, so a failed
                    // submission never reaches the listener.
                    subscription = IntentRequests.submitIntent(activity, info)
                            .doOnCompleted(action)
                            .subscribe();
                } else {
                    // Without tel only the login check runs, with no SeeCarResult payload;
                    // onTerminateDetach drops the chain's references once it ends.
                    subscription = Observable.just(new LoginCheckFunc.Request<SeeCarResult>(info.getPhone(), info.getSubmitSource(), null))
                            .flatMap(new LoginCheckFunc(activity))
                            .onTerminateDetach()
                            .doOnNext(new Action1() {
                                @Override
                                public void call(Object o) {
                                    // The chain is raw-typed, so the item is checked by type, and
                                    // only a successful Result shows the dialog.
                                    if ((o instanceof LoginCheckFunc.Result) && ((LoginCheckFunc.Result) o).isSuccess()) {
                                        CharSequence title = DisplayUtils.getString(R.string.submit_success);
                                        CharSequence message = formatMessage(info.getRemark(), info.getMemo());
                                        DialogUtil.showSubmitFinishDialog(activity, true, title, message);
                                    }
                                }
                            })
                            .doOnCompleted(action)
                            .subscribe();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    public void setPriceListener(PriceListener listener) {
        this.listener = listener;
    }

    // Fills the remark into the memo format; without a remark the memo is used as is.
    private CharSequence formatMessage(@Nullable String remark, @Nullable String memo) {
        if (memo == null) {
            memo = "";
        } else if (!TextUtils.isEmpty(remark)) {
            // Example: memo "Offer: %s" with remark "150k" gives "Offer: 150k"; memo "%d" with
            // that remark throws IllegalFormatConversionException, a subclass of
            // IllegalFormatException, and the message becomes empty.
            try {
                memo = String.format(memo, remark);
            } catch (IllegalFormatException e) {
                e.printStackTrace();
                memo = "";
            }
        }
        return memo;
    }

    @Override
    public void bindBargainInfo(final BargainInfo model) {
        presenter.bindBargainInfo(model);
    }

    @Override
    public void release() {
        presenter.dismiss();
        // Each submission releases the previous one, so only the latest one is released here.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void addItemListener(BargainLoadingListener listener) {
        presenter.addItemListener(listener);
    }

    @Override
    public void removeItemListener(BargainLoadingListener listener) {
        presenter.removeItemListener(listener);
    }

    @Override
    public boolean isShowing() {
        // && binds tighter than ||, so this is true while a submission is still subscribed or
        // while the dialog is showing.
        return subscription != null && !subscription.isUnsubscribed() || presenter != null && presenter.isShowing();
    }
}
