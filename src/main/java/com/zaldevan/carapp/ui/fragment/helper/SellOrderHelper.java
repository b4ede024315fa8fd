/*
 * Runs the two phone-number booking forms, top and bottom, on the sell page, plus a radio group
 * for the user's follow-up plan. `init` wires the fields and buttons found under `root`. A button
 * click logs a statistic, checks the number, locks both forms through `setSubmitting` and sends
 * the number with `PresaleSubmitCtrl`. A `SubmitCallback` then carries the SMS verify-code round
 * trip, resubmitting with the code, and on success opens `SellAdditionalInfoActivity`. Both forms
 * share one submitting state. `init` must run before `reset` or any click, because those use the
 * views it looks up.
 */
package com.zaldevan.carapp.ui.fragment.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.selladditional.SellAdditionalInfoActivity;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.httpdataCtrl.PresaleSubmitCtrl;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.library.StringPair;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.fragment.SellFragment;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 卖车首页的预约入口表单
 * <p/>
 */
public class SellOrderHelper {

    /**
     * Page ids sent in the request's `StringPair` next to the verify code, marking which of the
     * two forms submitted.
     */
    private static final String pageIdTop = "预约卖车-android-卖车页-1";
    private static final String pageIdBottom = "预约卖车-android-卖车页-2";

    private Activity activity;

    private Fragment fragment;

    private EditText topPhoneEdit;
    private EditText bottomPhoneEdit;
    private ExtendedTextView topButton;
    private ExtendedTextView bottomButton;

    private CharSequence wrongNumberTip;

    private RadioGroup planGroup;

    /**
     * Maps each plan radio button's view id to the string resource id of its label;
     * `openAdditionalInfo` reads it.
     */
    private SparseIntArray planTextIds;


    public void init(final Fragment fragment, View root) {
        this.fragment = fragment;
        activity = fragment.getActivity();
        planGroup = (RadioGroup) root.findViewById(R.id.plan_group);
        planTextIds = new SparseIntArray();
        planTextIds.put(R.id.tuan_new_car, R.string.tuanche_new_car);
        planTextIds.put(R.id.second_hand_car, R.string.second_hand_car);
        planTextIds.put(R.id.not_buy, R.string.not_buy);

        topPhoneEdit = (EditText) root.findViewById(R.id.sell_phone_edt1);
        bottomPhoneEdit = (EditText) root.findViewById(R.id.sell_phone_edt2);

        // Either phone field hides the soft keyboard as soon as it loses focus.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SoftInputUtils.hideSoftInput(v);
                }
            }
        };
        topPhoneEdit.setOnFocusChangeListener(focusListener);
        bottomPhoneEdit.setOnFocusChangeListener(focusListener);

        topButton = (ExtendedTextView) root.findViewById(R.id.sell_order_btn);
        bottomButton = (ExtendedTextView) root.findViewById(R.id.sell_order_btn2);

        // The statistic is logged before validation, so invalid attempts are counted too. The `fh`
        // parameter is added only when the host is a `SellFragment`; otherwise the map goes out
        // empty. A valid number locks both forms and submits with no code and no callback, so
        // `submitPhone` builds a fresh `SubmitCallback`. An invalid one only shows a toast and
        // leaves the forms unlocked.
        topButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (topPhoneEdit != null) {
                    String phone = topPhoneEdit.getText().toString();
                    Map<String, String> params = new HashMap<>();
                    if (fragment instanceof SellFragment) {
                        params.put("fh", ((SellFragment) fragment).getSource());
                    }
                    StatisticUtils.logEventWithParams("sell_top_submit", params);
                    if (ValidationUtil.isMobileNumber(phone)) {
                        setSubmitting(true);
                        submitPhone(phone, null, pageIdTop, null);
                    } else {
                        ToastUtil.showToast(wrongNumberTip);
                    }
                }
            }
        });

        // Mirrors the top button, but reads the bottom field, logs `sell_bottom_submit` and sends
        // `pageIdBottom`.
        bottomButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (bottomPhoneEdit != null) {
                    String phone = bottomPhoneEdit.getText().toString();
                    Map<String, String> params = new HashMap<>();
                    if (fragment instanceof SellFragment) {
                        params.put("fh", ((SellFragment) fragment).getSource());
                    }
                    StatisticUtils.logEventWithParams("sell_bottom_submit", params);
                    if (ValidationUtil.isMobileNumber(phone)) {
                        setSubmitting(true);
                        submitPhone(phone, null, pageIdBottom, null);
                    } else {
                        ToastUtil.showToast(wrongNumberTip);
                    }
                }
            }
        });

        // Loaded after the listeners are set, which is enough because they read it only when
        // clicked, after `init` has returned.
        wrongNumberTip = activity.getText(R.string.sell_wrong_number);
    }

    /**
     * A null or empty phone sends nothing. A `null` callback means a first submission, so a new
     * `SubmitCallback` is built for this page and number. A resubmission passes the existing
     * callback so the verify-code state carries over.
     */
    private void submitPhone(@Nullable String phone, @Nullable String verifyCode, @NonNull String pageId, @Nullable SubmitCallback callback) {
        if (!TextUtils.isEmpty(phone)) {
            PresaleSubmitCtrl.submitPresaleOrder(phone, new StringPair(verifyCode, pageId), callback == null ? new SubmitCallback(activity, pageId, phone) : callback);
        }
    }

    /**
     * Clears both numbers, unlocks both forms and unchecks the plan. `planGroup` is used without a
     * null check, so this needs `init` to have run.
     */
    public void reset() {
        if (null != topPhoneEdit) {
            topPhoneEdit.setText("");
        }

        if (null != bottomPhoneEdit) {
            bottomPhoneEdit.setText("");
        }
        setSubmitting(false);
        planGroup.clearCheck();
    }


    /**
     * Locks or unlocks both forms together and toggles the progress state on both buttons, so one
     * form's submission also blocks the other.
     */
    private void setSubmitting(boolean submitting) {
        topPhoneEdit.setEnabled(!submitting);
        bottomPhoneEdit.setEnabled(!submitting);
        topButton.setEnabled(!submitting);
        bottomButton.setEnabled(!submitting);

        topButton.setProgressing(submitting);
        bottomButton.setProgressing(submitting);
    }

    /**
     * 提交表单之后的回调。
     * <p/>
     * 包含输入短信验证码的交互流程。
     * <p/>
     * 预约卖车的成功也在这里包裹，即提交成功之后进入调用方补充的车辆信息。
     */
    private class SubmitCallback extends VerifyCodeCallback {

        @NonNull
        private final String pageId;

        @NonNull
        private final String phoneNumber;

        /**
         * `pageId` and `phoneNumber` are fixed for one submission and reused for every verify-code
         * retry.
         */
        public SubmitCallback(
                Activity activity,
                @NonNull String pageId,
                @NonNull String phoneNumber) {
            super(activity);
            this.pageId = pageId;
            this.phoneNumber = phoneNumber;
        }

        @NonNull
        @Override
        public Type getResponseType() {
            // Tells the base callback to parse the reply as a `SubmitResponse`.
            return SubmitResponse.class;
        }

        @Override
        protected void onVerifyCodeSubmit(String verifyCode) {
            // Called once the user enters the SMS code; resends the same number and page id with
            // the code, reusing this callback.
            submitPhone(phoneNumber, verifyCode, pageId, this);
        }

        @Override
        public void onSuccess(@Nullable SubmitResponse response) {
            // The base handling runs only while the fragment is visible; otherwise the reply is
            // dropped.
            if (fragment.isVisible()) {
                super.onSuccess(response);
            }
        }

        @Override
        public void onError(@NonNull RequestError error) {
            // Errors go through onSuccess with a null response so they get the same visibility
            // check.
            onSuccess((SubmitResponse) null);
        }

        @Override
        protected void onSubmitSuccess(@NonNull SubmitResponse response) {
            if (fragment.isVisible()) {
                openAdditionalInfo(phoneNumber);
                setSubmitting(false);
            }
        }

        @Override
        protected void clearDialog() {
            // After the base clears the verify-code dialog, the forms are unlocked so the user can
            // try again.
            super.clearDialog();
            setSubmitting(false);
        }

        @Override
        protected void onSubmitFailed(SubmitResponse response) {
            if (fragment.isVisible()) {
                ToastUtil.showFailToast(R.string.common_submit_failed);
                setSubmitting(false);
            }
        }

        /**
         * Nothing is launched if the activity is gone or finishing, or if the number is empty.
         */
        private void openAdditionalInfo(String phoneNumber) {
            if (activity == null ||
                    activity.isFinishing() ||
                    TextUtils.isEmpty(phoneNumber)) {
                return;
            }
            Intent additionalInfo = new Intent(activity, SellAdditionalInfoActivity.class);
            // `getCheckedRadioButtonId` returns -1 when nothing is checked, so the plan extra is
            // added only for a real choice. Its label comes from `planTextIds`; a checked id
            // missing from that map would give 0.
            if (planGroup.getCheckedRadioButtonId() > 0) {
                additionalInfo.putExtra("follow_plan", DisplayUtils.getString(planTextIds.get(planGroup.getCheckedRadioButtonId())));
            }
            additionalInfo.putExtra("mobile_number", phoneNumber);
            // Started from the fragment with request code 1, so the result comes back to the
            // fragment.
            fragment.startActivityForResult(additionalInfo, 1);
        }
    }

}
