/*
 * Supplies a gift dialog's content: isReady returns the layout resource, and bindDialog wires a
 * close button and an appoint button on the dialog. The appoint button logs a click, submits a
 * fav_appointment request through FavoriteGiftRepository with an empty verify code and closes the
 * dialog. GiftSubmitCallback then takes over. When VerifyCodeCallback asks for a code, it sends
 * the same request again with that code. On success it either submits an intent or shows a toast.
 * In both cases it marks the gift as received.
 */
package com.zaldevan.carapp.detailpage.favoritegift;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.IntentInfoFactory;
import com.zaldevan.carapp.business.booking.IntentRequests;
import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.favoritegift.FavoriteGiftRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FavoriteGiftDialog implements DialogContentProvider{

    /**
     * Kept only to build GiftSubmitCallback, which outlives the dismissed dialog.
     */
    private Activity activity;
    private String firstHop;
    private String carId;

    public FavoriteGiftDialog(Activity activity, String carId, String firstHop) {
        this.activity = activity;
        this.carId = carId;
        this.firstHop = firstHop;
    }

    @Override
    public int isReady() {
        return R.layout.favorite_gift_view;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // Touching outside does not close the dialog; only the close or appoint button does.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.favorite_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.favorite_gift_appoint).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                final Map<String, String> extraEvent = new HashMap<>();
                extraEvent.put("fh", firstHop);
                extraEvent.put("ss", SessionManager.getInstance().getSession());
                StatisticUtils.logEventWithParams("detail_favorite_gift_appoint_click", extraEvent);
                // The first submit sends an empty verify code; a new callback is created for each
                // click and handles any code request that follows.
                FavoriteGiftRepository.getInstance().submitFavoriteGift(carId, "", "fav_appointment", new GiftSubmitCallback(activity, carId));
                dialog.dismiss();
            }
        });
    }

    /**
     * Static nested class, so it keeps no reference to the dialog object; it stores carId so it
     * can resubmit.
     */
    private static class GiftSubmitCallback extends VerifyCodeCallback {

        private String carId;

        public GiftSubmitCallback(@NonNull Activity activity,String carId) {
            super(activity);
            this.carId = carId;
        }

        @NonNull
        @Override
        public Type getResponseType() {
            // Tells the base class which type to parse into; the casts in onSubmitSuccess and
            // onSubmitFailed depend on it.
            return FavoriteGiftRepository.FavoriteGiftResponse.class;
        }

        @Override
        protected void onVerifyCodeSubmit(@Nullable String verifyCode) {
            // Passes itself again, so the resubmitted request reports to these same handlers.
            FavoriteGiftRepository.getInstance().submitFavoriteGift(carId, verifyCode, "fav_appointment", this);
        }

        @Override
        protected void onSubmitSuccess(@NonNull SubmitResponse response) {
            handleResponse((FavoriteGiftRepository.FavoriteGiftResponse) response);
        }

        @Override
        protected void onSubmitFailed(@Nullable SubmitResponse response) {
            handleFailure((FavoriteGiftRepository.FavoriteGiftResponse) response);
        }

        protected void handleResponse(@NonNull FavoriteGiftRepository.FavoriteGiftResponse response) {
            String success = DisplayUtils.getString(R.string.appoint_success);
            String distributed = DisplayUtils.getString(R.string.gift_has_distributed);
            String received = DisplayUtils.getString(R.string.gift_has_received);
            String coupons = DisplayUtils.getString(R.string.gift_in_coupons);
            // If extra info is needed but the context is gone, control falls to the status toasts
            // instead.
            if (response.needExtraInfo() && getContext() != null) {
                IntentInfo info = IntentInfoFactory.create(carId, UserSession.getInstance().getLoginPhoneNum(), response);
                // The intent is built from the car id, the login phone number and the response; it
                // is subscribed with no result handlers.
                IntentRequests.submitIntent((BaseActivity) getContext(), info).subscribe();
            } else {
                // Status 0 shows the appoint-success and gift-distributed text, status 1 shows
                // received and coupons, and any other value shows no toast.
                if (response.getParticipateStatus() == 0) {
                    ToastUtil.showSuccessToast(success, distributed);
                } else if (response.getParticipateStatus() == 1) {
                    ToastUtil.showSuccessToast(received, coupons);
                }
            }
            // Set on every successful response; FavoriteGiftPrompt.shouldShow then returns false
            // for later pages.
            FavoriteGiftRepository.getInstance().setReceiveGift(true);
        }

        /**
         * The response may be null and is not read; the failure is reported only through a toast
         * and the statistic.
         */
        protected void handleFailure(@Nullable FavoriteGiftRepository.FavoriteGiftResponse response) {
            ToastUtil.showFailToast(R.string.favorite_gift_received_fail);

            Map<String, String> extraParams = new ArrayMap<>();
            extraParams.put("intent_type", "fav_appointment");
            StatisticUtils.logEventWithParams("intent_submit_failure", extraParams);
        }
    }
}
