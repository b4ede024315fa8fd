/*
 * Shows the outcome dialog for a SeeCarResult and returns an Observable that completes, without
 * emitting any item, once that dialog is dismissed. Chained after BuyExtraFunc, it makes the
 * stream end only after the user closes the result.
 */
package com.zaldevan.carapp.business.buyextra;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.booking.ResultDialogs;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.ui.activity.BaseActivity;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ResultDialogFunc implements Func1<SeeCarResult, Observable> {

    @NonNull
    private BaseActivity activity;

    public ResultDialogFunc(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable call(final SeeCarResult result) {

        return Observable.create(new Observable.OnSubscribe<SeeCarResult>() {
            @Override
            public void call(final Subscriber<? super SeeCarResult> subscriber) {
                // A hidden page or a null result skips the dialog and completes at once, so the
                // chain still terminates.
                if (activity.isPageVisible() && result != null) {
                    ResultDialogs.showResult(activity, result, new DismissCallback() {
                        @Override
                        public void onDismissed() {
                            subscriber.onCompleted();
                        }
                    });
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
