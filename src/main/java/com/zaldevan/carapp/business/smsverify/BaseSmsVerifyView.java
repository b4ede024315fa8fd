/*
 * Base view for the phone-number and SMS-code input form. bindViews finds the phone field, code
 * field, send button and submit button, and passes every text change to the presenter. Its last
 * step attaches this view to the presenter. attachPresenter must come before bindViews, because
 * the listeners and that final attachView call use presenter. Sending is checked here and then
 * handed to the presenter, which updates the send button's state and countdown text through
 * setSendSmsEnabled and setSendSmsText. Subclasses supply the layout through createView and a
 * release step.
 */
package com.zaldevan.carapp.business.smsverify;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.textview.ClearEditText;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：发送验证码的View基类
 */
public abstract class BaseSmsVerifyView<T extends SmsVerifyContract.SmsVerifyPresenterApi> implements
        SmsVerifyContract.SmsVerifyView {

    @NonNull
    protected final Activity activity;
    /**
     * Set by attachPresenter. It must be non-null before bindViews, since every listener bound
     * there and the final attachView call use it.
     */
    protected T presenter;

    protected ClearEditText verifyCodeInput;
    protected ExtendedTextView submitButton;
    protected ClearEditText phoneInput;

    private TextView sendSmsButton;
    /**
     * Wraps the code field. Its selected state follows the code field's focus, so it can show a
     * focused style.
     */
    private View verifyContainer;

    @Nullable
    private final String sourceTag;  // 来源标记

    public BaseSmsVerifyView(@NonNull Activity activity, @Nullable String sourceTag) {
        this.activity = activity;
        this.sourceTag = sourceTag;
    }

    /**
     * 子类实现这个方法，返回管理它的View
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public void attachPresenter(@NonNull T presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // Clearing progressing here means any enable or disable call from the presenter also ends
        // a running spinner.
        submitButton.setEnabled(enabled);
        submitButton.setProgressing(false);
    }

    @Override
    public void setSubmitProgressing(boolean progressing) {
        // The button is disabled while progressing, so it takes no new taps until the presenter
        // reports a result.
        submitButton.setProgressing(progressing);
        submitButton.setEnabled(!progressing);
    }

    @Override
    public void clearVerifyCode() {
        verifyCodeInput.setText("");
    }

    // 查找控件之前调用
    protected void onPreBind(View view) {
    }

    // 对View进行处理
    protected void onPostBind(View view) {
    }

    /**
     * Runs after the fields are found and the Done action is set, but before the TextWatchers are
     * added. A subclass can therefore fill fields here without triggering onInputChanged.
     */
    protected void onViewsBound(View view) {

    }

    public void bindViews(View view) {
        // Both hooks run before any findViewById below, so neither can use the protected field
        // references yet.
        onPreBind(view);

        onPostBind(view);

        sendSmsButton = (TextView) view.findViewById(R.id.info_submit_send_sms);
        // input
        phoneInput = (ClearEditText) view.findViewById(R.id.info_submit_phone_input);
        verifyCodeInput = (ClearEditText) view.findViewById(R.id.info_submit_verify_code_input);
        verifyContainer = view.findViewById(R.id.info_submit_verify_container);

        verifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's Done action on the code field submits. Other actions return
                // false and keep the system's default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    presenter.submitVerifyCode(phoneInput.getText().toString(),
                            verifyCodeInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        // 提交
        submitButton = (ExtendedTextView) view.findViewById(R.id.info_submit_submit);

        onViewsBound(view);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null or empty editable becomes "", so the presenter always gets a non-null
                // phone string.
                String phone = editable != null && !TextUtils.isEmpty(editable) ? editable
                        .toString() : "";
                String code = null != verifyCodeInput ? verifyCodeInput.getText().toString() :
                        "";
                presenter.onInputChanged(phone, code);
            }
        });


        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty treats null as empty, so a null editable also yields "".
                String code = !TextUtils.isEmpty(editable) ? editable.toString() : "";
                String phone = null != phoneInput ? phoneInput.getText().toString()
                        : "";
                presenter.onInputChanged(phone, code);
            }
        });

        // The click and focus listeners are bound before attachView, so the view is fully wired
        // when the presenter first receives it.
        bindSendClick();

        bindFocusListeners();

        // 将View绑定到Presenter
        presenter.attachView(BaseSmsVerifyView.this);
    }

    private void bindFocusListeners() {
        // 手机号输入框的焦点变化
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                phoneInput.updateClearIcon();
                if (focus) {
                    // Gaining focus and tapping the field log the same event, so one touch that
                    // focuses the field may log it twice.
                    StatisticUtils.logEvent("login_phone_edittext");
                }
            }
        });
        phoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("login_phone_edittext");
            }
        });
        // 验证码输入框的焦点变化，获得焦点时清空已输入的验证码
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                // Lets the container show a focused style only while the code field has focus.
                verifyContainer.setSelected(focus);
                verifyCodeInput.updateClearIcon();
                if (focus) {
                    // Clearing the code also fires the code field's TextWatcher. The presenter
                    // then recomputes the submit state with an empty code, which fails the
                    // four-digit check.
                    verifyCodeInput.setText("");
                    StatisticUtils.logEvent("login_identify_edittext");
                }
            }
        });
        verifyCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("login_identify_edittext");
            }
        });
    }

    @Override
    public void setSendSmsEnabled(boolean enabled) {
        sendSmsButton.setEnabled(enabled);
    }

    @Override
    public void setSendSmsText(String text) {
        sendSmsButton.setText(text);
    }

    private void bindSendClick() {
        sendSmsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event carries the source tag from getStatsParams when one was given.
                StatisticUtils.logEventWithParams("login_dialog_send_identifycode", BaseSmsVerifyView.this.getStatsParams());
                sendSms();
            }
        });
    }

    /**
     * Checks in two steps. An empty field shows the "no phone number" toast, and a non-empty but
     * invalid number shows the "invalid" toast. Only a number passing isPhoneValid is sent, after
     * which the phone field is locked and greyed and focus moves to the code field.
     */
    public void sendSms() {
        String phone = getPhoneText();
        if (!TextUtils.isEmpty(phone)) {
            if (isPhoneValid()) {
                LogUtil.logValue(SmsVerifyContract.LOG_TAG, "Send verify sms to " + phone);
                presenter.sendSmsCode(phoneInput.getText().toString());

                // Nothing in this class enables the phone field again after a send.
                phoneInput.setEnabled(false);
                phoneInput.setTextColor(DisplayUtils.getColor(R.color.black_54));
                requestCodeFocus();
            } else {
                ToastUtil.showToast(R.string.sms_verify_invalid_phone_number,
                        Toast.LENGTH_LONG);
            }
        } else {
            ToastUtil.showToast(R.string.sms_verify_no_phone_number,
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * 切换到验证码输入框
     */
    public void requestCodeFocus() {
        if (null != verifyCodeInput) {
            // Posting delays the focus change and keyboard until the current event handling on the
            // UI thread has returned.
            verifyCodeInput.post(new Runnable() {
                @Override
                public void run() {
                    verifyCodeInput.requestFocus();
                    SoftInputUtils.showSoftInput(verifyCodeInput);
                }
            });
        }
    }

    @Override
    public void onAttached() {

    }

    public void detachPresenter() {
        // The presenter cancels its countdown, drops this view and unsubscribes its pending
        // requests, so no later callback touches these widgets.
        presenter.detachView();
    }

    public void setPhone(@Nullable String phone) {
        if (phoneInput != null) {
            phoneInput.setText(phone);
        }
    }

    /**
     * A new map is built on each call. For example, sourceTag "abc" gives {fh=abc}, while a null
     * or empty tag gives an empty map.
     */
    public Map<String, String> getStatsParams() {
        final Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(sourceTag)) {
            params.put("fh", sourceTag);
        }
        return params;
    }

    protected abstract void release();

    @Nullable
    private String getPhoneText() {
        // Returns null rather than "" for a missing field or empty text, so the isEmpty check in
        // sendSms covers both cases.
        return null == phoneInput || TextUtils.isEmpty(phoneInput.getText()) ? null :
                phoneInput.getText().toString();
    }

    public boolean isPhoneValid() {
        return ValidationUtil.isMobileNumber(getPhoneText());
    }

    @Override
    public void focusVerifyCode() {
        requestCodeFocus();
    }
}
