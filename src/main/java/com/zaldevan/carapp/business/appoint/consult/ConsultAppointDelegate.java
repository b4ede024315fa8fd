/*
 * Presents the consult-appointment dialog's actions by sending the shared request to submit with
 * the view's phone and verify code and an empty price. setRequest tags the request for tracking,
 * hides the price area and acts on its display mode: SHOW_DIALOG pre-fills the logged-in phone,
 * while DIRECT submits at once with no user step.
 */
package com.zaldevan.carapp.business.appoint.consult;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.LogUtil;

class ConsultAppointDelegate extends AppointSubmitter<AppointRequest> {

    public ConsultAppointDelegate(@Nullable IntentCallback callback) {
        super(callback);
    }

    @Override
    public void onSubmit() {
        // The base onSubmit runs before the null guard, so its work still happens when the view or
        // request is missing.
        super.onSubmit();
        if (view == null || request == null) {
            return;
        }

        submit(request, view.getPhone(), "", view.getVerifyCode());
    }

    @Override
    public void onCancel() {
        if (view == null || request == null) {
            return;
        }

        // Cancelling goes through the same submit call, with an empty verify code and a trailing
        // true flag.
        submit(request, view.getPhone(), "", "", true);
    }


    @Override
    public void setRequest(@NonNull AppointRequest appointInfo) {
        super.setRequest(appointInfo);
        // Set after super.setRequest, so any tracking key the caller put on the request is
        // replaced.
        appointInfo.trackingKey = "dialog_consult_appoint_reminder";
        if (view != null){
            view.updatePriceVisibility(false, false);

            switch (appointInfo.displayMode){
                case SHOW_DIALOG:
                    LogUtil.log("Show appoint dialog: " + UserSession.getInstance().getLoginPhoneNum());
                    view.restorePhone(UserSession.getInstance().getLoginPhoneNum());
                    break;
                case DIRECT:
                    LogUtil.log("Appoint with consult directly!");
                    view.setPhone(appointInfo.verifyCode);
                    submit(appointInfo, appointInfo.verifyCode, "", view.getVerifyCode());
                    break;
                default:
                    break;
            }
        }
    }
}
