/*
 * Consult-appointment dialog that creates its own ConsultAppointDelegate as presenter. show sets
 * the title and description, then hands the request to the delegate, which may pre-fill the phone
 * or submit at once. onViewReady focuses the phone field and wires a call link that logs an event,
 * dials the buy-phone number and closes the dialog.
 */
package com.zaldevan.carapp.business.appoint.consult;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.appoint.presenter.BaseAppointView;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;

public class ConsultAppointView extends BaseAppointView<AppointRequest> {
    public ConsultAppointView(@NonNull Activity context, IntentCallback intentCallback) {
        super(context);
        attachPresenter(new ConsultAppointDelegate(intentCallback));
    }

    @Override
    public int isReady() {
        // Returns the layout resource the base view inflates for this dialog.
        return R.layout.consult_appoint;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        if (submitView != null) {
            submitView.focusPhone();

            // The call link is wired only when the dialog exists and the submit view is present.
            if (dialog != null) {
                dialog.findViewById(R.id.consult_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticUtils.logEvent("clue_appoint_dialog_link_click");
                        IntentUtil.callPhone(CarApp.getInstance(), PhoneNumberConfig.getInstance().getBuyPhone());
                        // Closes the dialog after starting the call, so it is not left open behind
                        // the phone app.
                        ConsultAppointView.this.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void dismissAndReset(boolean isSuccess) {
        super.dismissAndReset(isSuccess);
    }

    @Override
    public void show(@NonNull AppointRequest appointInfo) {
        super.show(appointInfo);
        // CONSULT requests get the consult title, and every other appointment type gets the
        // generic appointment title.
        setTitle(DisplayUtils.getString(appointInfo.appointType == AppointConstants.AppointType.CONSULT ? R.string.detail_consult_title : R.string.clue_appoint));
        setDesc(DisplayUtils.getString(R.string.detail_consult_subtitle));

        // The request reaches the delegate after the title and description are set; in DIRECT mode
        // this call submits straight away.
        if (presenter != null) {
            ((AppointSubmitter) presenter).setRequest(appointInfo);
        }
    }
}
