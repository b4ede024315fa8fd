/*
 * Presenter for the price-drop reminder dialog, working on a PriceAppointInfo. Submitting logs a
 * submit event, then sends the request with the login phone when logged in (else the typed phone),
 * the view's price and the verify code. Cancelling sends the same phone and price with an empty
 * code and a trailing true flag. setRequest tags the request, hides the view's price area and
 * either prepares the dialog (SHOW_DIALOG) or submits at once (DIRECT), depending on login state.
 */
package com.zaldevan.carapp.business.appoint.price;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.Map;

public class PriceAppointDelegate extends AppointSubmitter<PriceAppointInfo> {

    public PriceAppointDelegate(@Nullable IntentCallback intentCallback) {
        super(intentCallback);
    }

    @Override
    public void onSubmit() {
        // The base onSubmit runs even when the later null guard returns early.
        super.onSubmit();
        if (view == null || request == null) {
            return;
        }

        // 降价通知弹窗提交
        Map<String, String> params = new ArrayMap<>();
        params.put("submit_sources", request.submitSource);
        StatisticUtils.logEventWithParams(
                "appoint_price_remind_submit", params);

        // 已登录时使用登录手机号
        submit(request, UserSession.getInstance().isLogin()
                ? UserSession.getInstance().getLoginPhoneNum() : view.getPhone(), view.getPrice(), view.getVerifyCode());
    }

    @Override
    public void onCancel() {
        if (view == null || request == null) {
            return;
        }

        // Same phone choice as onSubmit, but no event is logged on this path.
        submit(request, UserSession.getInstance().isLogin()
                ? UserSession.getInstance().getLoginPhoneNum() : view.getPhone(), view.getPrice(), "", true);
    }

    @Override
    public void setRequest(@NonNull PriceAppointInfo appointInfo) {
        super.setRequest(appointInfo);
        // Overwrites any tracking key the caller set, so every price request reports this one.
        appointInfo.trackingKey = "dialog_appoint_reminder";
        if (view != null) {
            view.updatePriceVisibility(false, false);

            switch (appointInfo.displayMode) {
                case SHOW_DIALOG: //Dialog模式下，根据登录状态决定是否需要输入手机号
                    Map<String, String> params = new ArrayMap<>();
                    // One params map is reused for both the phone-input event and the show event
                    // below.
                    String sources = (request == null) ? "" : request.submitSource;
                    params.put("submit_sources", sources);

                    // Logged-out users get the phone field pre-filled; logged-in users get the
                    // phone container hidden and the dialog shown here.
                    if (!UserSession.getInstance().isLogin()) {
                        LogUtil.log("Show appoint dialog: " + UserSession.getInstance().getLoginPhoneNum());
                        view.restorePhone(UserSession.getInstance().getLoginPhoneNum());
                        StatisticUtils.logEventWithParams(
                                "appoint_price_remind_phone_input_click",
                                params);
                    } else {
                        LogUtil.log("Appoint with price");
                        view.setPhoneContainerVisible(false);
                        // Only this branch calls showDialog in this method.
                        view.showDialog();
                    }
                    // 降价通知弹窗展示
                    StatisticUtils.logEventWithParams(
                            "appoint_price_remind_show",
                            params);
                    break;
                case DIRECT:
                    LogUtil.log("Appoint with price directly!");
                    // A logged-in user needs no phone entry, so the container is hidden before
                    // submitting.
                    if (UserSession.getInstance().isLogin()) {
                        view.setPhoneContainerVisible(false);
                    }
                    view.setPhone(appointInfo.verifyCode);
                    view.setPrice(appointInfo.getNote());
                    // The note doubles as the submitted price, so DIRECT mode sends the stored
                    // reminder price with no slider interaction.
                    submit(appointInfo, appointInfo.verifyCode, appointInfo.getNote(), view.getVerifyCode());
                    break;
                default:
                    break;
            }
        }
    }
}
