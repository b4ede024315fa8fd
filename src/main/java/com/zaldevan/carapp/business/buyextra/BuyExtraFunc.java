/*
 * Turns an IntentInfo into an Observable that, on subscription, shows a BuyAdditionalFragment
 * dialog and emits the SeeCarResult it reports. The stream completes without an item when the
 * dialog closes with no result or the page is not visible. The dialog is kept in a field that each
 * subscription overwrites, so unsubscribing dismisses the most recently shown one. As a Func1 it
 * fits flatMap, and its SeeCarResult output matches what ResultDialogFunc takes.
 */
package com.zaldevan.carapp.business.buyextra;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.c2additional.BuyAdditionalFragment;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.ui.activity.BaseActivity;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

public class BuyExtraFunc implements Func1<IntentInfo, Observable<SeeCarResult>> {
    private static final String TAG = "BuyExtraFunc";

    @NonNull
    private BaseActivity activity;
    /**
     * Null until a subscription shows a dialog; read by the unsubscribe hook below.
     */
    @Nullable
    private BuyAdditionalFragment dialog;

    public BuyExtraFunc(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<SeeCarResult> call(final IntentInfo intentInfo) {

        return Observable.create(new Observable.OnSubscribe<SeeCarResult>() {
            @Override
            public void call(final Subscriber<? super SeeCarResult> subscriber) {
                // When the page is hidden nothing is shown and the stream completes empty, so
                // downstream steps receive no item.
                if (activity.isPageVisible()) {
                    dialog = BuyAdditionalFragment.newInstance(intentInfo);
                    dialog.setCallback(new BuyAdditionalFragment.Callback() {
                        @Override
                        public void onResult(SeeCarResult result) {
                            // A result is emitted and then completed, so the stream carries at
                            // most one item.
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onClose() {
                            // Closing without a result completes with no item.
                            subscriber.onCompleted();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), null);
                } else {
                    subscriber.onCompleted();
                }

            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Dismisses the dialog when the subscription ends; dismissAllowingStateLoss avoids
                // the IllegalStateException that dismiss throws once the activity has saved its
                // state.
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
    }
}
