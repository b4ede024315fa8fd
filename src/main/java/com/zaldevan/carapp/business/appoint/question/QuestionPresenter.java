/*
 * Submits question appointments for the dialog. The phone number comes from the session when
 * logged in, and from the number typed into the view otherwise. setRequest acts on the request's
 * display mode. onSubmit and onCancel both send the request, but cancel passes an empty verify
 * code and an extra true flag.
 */
package com.zaldevan.carapp.business.appoint.question;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.data.user.UserSession;

/**
 * 提问预约的提交逻辑
 */
public class QuestionPresenter extends AppointSubmitter<QuestionAppoint> {
    @Override
    public void onSubmit() {
        super.onSubmit();
        if (null != view && null != request) {
            submit(request, UserSession.getInstance().isLogin() ?
                    UserSession.getInstance().getLoginPhoneNum() : view.getPhone(),
                    view.getPrice(), view.getVerifyCode());
        }
    }

    @Override
    public void onCancel() {
        if (null != view && null != request) {
            submit(request, UserSession.getInstance().isLogin() ?
                    UserSession.getInstance().getLoginPhoneNum() : view.getPhone(),
                    view.getPrice(), "", true);
        }
    }

    @Override
    public void setRequest(@NonNull QuestionAppoint request) {
        super.setRequest(request);
        // Every question request gets this tracking key before its mode is acted on.
        request.trackingKey = "dialog_appoint_question";
        if (null != view) {
            view.updatePriceVisibility(false, false);
            // SHOW_DIALOG opens the dialog. DIRECT hides the phone field and submits at once,
            // using the request's verifyCode as the phone, with empty price and code. Any other
            // mode does nothing.
            switch (request.displayMode) {
                case SHOW_DIALOG:
                    view.showDialog();
                    break;
                case DIRECT:
                    view.setPhone(request.verifyCode);
                    view.setPhoneContainerVisible(false);
                    submit(request, request.verifyCode, "", "");
                    break;
                default:
                    break;
            }
        }
    }
}
