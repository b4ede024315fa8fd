/*
 * Shows a WelcomeGiftDialog for a gift appointment and submits the intent that the dialog returns.
 * receiveGift replaces any previous dialog, binds the GiftAppointInfo and registers a callback.
 * The callback stamps the intent with the status field, cancels a still-active earlier submission,
 * and runs either the full intent pipeline or a login check that shows a receive-success dialog.
 * show(AppointRequest) narrows the request to GiftAppointInfo and routes it here, and dismiss
 * closes both the dialog and the latest subscription.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.presenter.AppointView;
import com.zaldevan.carapp.business.appoint.presenter.ResultCallback;
import com.zaldevan.carapp.detailpage.gift.GiftAppointInfo;
import com.zaldevan.carapp.detailpage.gift.welcome.WelcomeGiftDialog;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.ToastUtil;

import rx.Subscription;

public class GiftPresenter implements AppointView, ResultCallback<GiftAppointInfo> {

    @Nullable
    private WelcomeGiftDialog dialog;
    @NonNull
    private BaseActivity activity;
    @Nullable
    private Subscription subscription;
    /**
     * Written into every submitted intent; nothing in this class changes it after initialization.
     */
    private int status = 4;

    public GiftPresenter(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show(@NonNull AppointRequest data) {
        // The cast throws ClassCastException unless data is a GiftAppointInfo. The call then resolves to
        // show(GiftAppointInfo).
        show((GiftAppointInfo) data);
    }

    /**
     * Does nothing without an activity; otherwise the old dialog is dismissed before the field is
     * overwritten, so dismiss can still reach the current one.
     */
    public void receiveGift(final GiftAppointInfo info) {
        if (activity != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new WelcomeGiftDialog(activity);
            dialog.setCallback(new IntentCallback() {
                @Override
                public void onIntentReady(boolean tel, @NonNull IntentInfo intent) {
                    // The status is read when the user submits, not when the dialog is built.
                    intent.setStatus(status);
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    if (tel) {
                        subscription = IntentRequests.submitIntent(activity, intent).subscribe();
                    } else {
                        subscription = IntentRequests.submitAndNotify(activity, intent.getPhone(),
                                intent.getSubmitSource(),
                                DisplayUtils.getString(R.string.receive_success),
                                DisplayUtils.getString(R.string.consult_success_desc));
                    }
                }

                @Override
                public void onError() {
                    // Failures reported by the dialog show a receive-failed toast.
                    ToastUtil.showFailToast(R.string.receive_failed);
                }
            });
            dialog.bindData(info);
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Each submission releases the previous one, so only the latest one is released here.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void show(@NonNull GiftAppointInfo data) {
        receiveGift(data);
    }

    @Override
    public boolean isShowing() {
        // Counts a submission that is still subscribed as showing, even after the dialog has
        // closed.
        return subscription != null && !subscription.isUnsubscribed() || dialog != null && dialog.isShowing();
    }
}
