/*
 * Builds the Rx chains that the booking presenters share. submitIntent runs the intent through
 * BuyExtraFunc, wraps the resulting SeeCarResult with the phone and source into a login-check
 * request, unwraps a successful result, and hands it to ResultDialogFunc; callers subscribe to it
 * themselves. submitAndNotify runs only the login check and subscribes at once, showing a finish
 * dialog with the given title and message when the check succeeds.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.buyextra.BuyExtraFunc;
import com.zaldevan.carapp.business.buyextra.LoginCheckFunc;
import com.zaldevan.carapp.business.buyextra.ResultDialogFunc;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DialogUtil;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class IntentRequests {

    public static Observable submitIntent(BaseActivity activity, @NonNull final IntentInfo info) {
        return Observable.just(info)
                .flatMap(new BuyExtraFunc(activity))
                .map(new Func1<SeeCarResult, LoginCheckFunc.Request<SeeCarResult>>() {
                    @Override
                    public LoginCheckFunc.Request<SeeCarResult> call(SeeCarResult seeCarResult) {
                        return new LoginCheckFunc.Request<>(info.getPhone(),
                                info.getSubmitSource(), seeCarResult);
                    }
                })
                .flatMap(new LoginCheckFunc(activity))
                .map(new Func1<LoginCheckFunc.Result<SeeCarResult>, SeeCarResult>() {
                    @Override
                    public SeeCarResult call(LoginCheckFunc.Result<SeeCarResult> seeCarResults) {
                        // A failed check or a missing value becomes null, and that null is what
                        // ResultDialogFunc then receives.
                        if (seeCarResults.isSuccess() && seeCarResults.getValue() != null) {
                            return seeCarResults.getValue();
                        } else {
                            return null;
                        }
                    }
                })
                .flatMap(new ResultDialogFunc(activity))
                .onTerminateDetach();
    }

    public static Subscription submitAndNotify(final FragmentActivity activity, String phone, String source, final CharSequence title, final CharSequence message) {
        return Observable.just(new LoginCheckFunc.Request<SeeCarResult>(phone, source, null))
                .flatMap(new LoginCheckFunc(activity))
                .onTerminateDetach()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        if ((o instanceof LoginCheckFunc.Result) && ((LoginCheckFunc.Result) o).isSuccess()) {
                            DialogUtil.showSubmitFinishDialog(activity, true, title, message);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }
}
