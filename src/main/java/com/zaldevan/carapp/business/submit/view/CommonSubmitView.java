/*
 * Builds the submit form from a layout and validates it before reporting a submit. The price,
 * phone and verify-code fields can each be shown or hidden. Validation checks only the visible
 * ones, in that order, stops at the first failure with an inline error, and calls the listener's
 * onSubmit only when all of them pass. Each visibility change recomputes the keyboard actions so
 * the last visible field offers Go and earlier ones offer Next, and Go from any field runs the
 * same validation as the submit button. Refresh and close clicks are passed to the listener.
 */
package com.zaldevan.carapp.business.submit.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.verifycode.view.VerifyCodeView;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.FloatTextContainer;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedEditText;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

public class CommonSubmitView extends FrameLayout {

    @NonNull
    private View container;
    @NonNull
    private TextView title;
    @NonNull
    private TextView desc;
    @NonNull
    private CombinePriceInput price;
    @NonNull
    private FloatTextContainer phoneContainer;
    @NonNull
    private ExtendedEditText phoneInput;
    @NonNull
    private VerifyCodeView verifyCode;
    /**
     * The three error strings are read from resources once, in the constructor, and shown by
     * submitForm.
     */
    @NonNull
    private String emptyVerifyError;
    @NonNull
    private String emptyPriceError;
    @NonNull
    private String invalidPriceError;

    /**
     * This view is shown when the phone number fails validation and hidden again when the phone
     * input loses focus or errors are reset.
     */
    @NonNull
    private View phoneError;

    /**
     * This is the host for views added through addExtraView.
     */
    @NonNull
    private ViewGroup extraContent;
    @NonNull
    private ExtendedTextView submitButton;

    /**
     * Every callback checks this for null, so the view works without a listener and simply drops
     * the events.
     */
    @Nullable
    private Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public CommonSubmitView(Context context) {
        this(context, null);
    }

    public CommonSubmitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSubmitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating attaches the layout to this view, and every findViewById call below depends on
        // it.
        inflate(getContext(), R.layout.common_submit_view, this);
        container = findViewById(R.id.common_submit_container);
        title = (TextView) findViewById(R.id.common_submit_title);
        desc = (TextView) findViewById(R.id.common_submit_desc);
        price = (CombinePriceInput) findViewById(R.id.common_submit_price_input);
        // Go is set here as a starting value only; updateImeOptions at the end of the constructor
        // overrides it according to which fields are visible.
        price.setImeOptions(EditorInfo.IME_ACTION_GO);
        phoneContainer = (FloatTextContainer) findViewById(R.id.common_submit_phone_input_container);
        phoneInput = (ExtendedEditText) findViewById(R.id.common_submit_phone_input);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        // Leaving the phone field clears its error look, so the error shows only while the user is
        // correcting the number.
        phoneInput.addOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneContainer.setErrorState(false);
                    phoneError.setVisibility(GONE);
                }
            }
        });
        verifyCode = (VerifyCodeView) findViewById(R.id.common_submit_verify_code);
        verifyCode.setImeOptions(EditorInfo.IME_ACTION_GO);
        verifyCode.setListener(new VerifyCodeView.RefreshListener() {
            @Override
            public void onRefreshClick() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        Resources resources = getResources();
        emptyVerifyError = resources.getString(R.string.verify_code_empty_error_notice);
        emptyPriceError = resources.getString(R.string.price_empty_error_notice);
        invalidPriceError = resources.getString(R.string.price_invalid_error_notice);
        // Only Go is handled and runs full validation. Returning false for Next lets the system
        // move focus to the following field.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitForm();
                    handled = true;
                }
                return handled;
            }
        };
        price.setOnEditorActionListener(editorActionListener);
        phoneInput.setOnEditorActionListener(editorActionListener);
        verifyCode.setOnEditorActionListener(editorActionListener);
        phoneError = findViewById(R.id.common_submit_phone_error_notice);
        findViewById(R.id.common_submit_close).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        extraContent = (ViewGroup) findViewById(R.id.common_submit_extra_content);
        submitButton = (ExtendedTextView) findViewById(R.id.common_submit_submit);
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitForm();
            }
        });
        // Posting defers the focus and keyboard requests to the UI thread's queue, after
        // construction and any visibility changes the caller makes right after. The checks then
        // see the final visibility, and every field that is visible at that point gets a focus or
        // keyboard request.
        submitButton.post(new Runnable() {
            @Override
            public void run() {
                if (price.getVisibility() == VISIBLE) {
                    price.requestInputFocus();
                }
                if (phoneContainer.getVisibility() == VISIBLE) {
                    SoftInputUtils.showSoftInput(phoneInput);
                }
                if (verifyCode.getVisibility() == VISIBLE) {
                    verifyCode.showKeyboard();
                }
            }
        });
        updateImeOptions();
    }

    /**
     * Errors from the last attempt are cleared first, then each visible field is checked in order,
     * and the first failure returns before the listener is called.
     */
    private void submitForm() {
        resetErrors();
        if (price.getVisibility() == VISIBLE) {
            // Example with a minimum of 0 and a maximum of 100: "0" is rejected because the lower
            // bound is exclusive, "100" passes, and "100.5" is rejected.
            float value = FormatUtils.parseFloat(price.getText());
            if (TextUtils.isEmpty(price.getText())) {
                price.setErrorNotice(emptyPriceError);
                price.showErrorNotice();
                return;
            } else if (value <= price.getMinPrice() || value > price.getMaxPrice()) {
                price.setErrorNotice(invalidPriceError);
                price.showErrorNotice();
                return;
            }
            // The price notice text is cleared only here, once the price passes, because
            // resetErrors does not touch the price field.
            price.setErrorNotice("");
        }
        // A hidden phone field is never validated. On failure, focus returns to the phone input so
        // the user can correct it.
        if (phoneContainer.getVisibility() == VISIBLE && !ValidationUtil.isMobileNumber(phoneInput.getText().toString())) {
            phoneContainer.setErrorState(true);
            phoneError.setVisibility(VISIBLE);
            phoneInput.requestFocus();
            return;
        } else {
            phoneError.setVisibility(GONE);
        }
        // The verify code is only checked for being non-empty; its content is not validated here.
        if (verifyCode.getVisibility() == VISIBLE && TextUtils.isEmpty(verifyCode.getVerifyCode())) {
            verifyCode.showErrorHint(emptyVerifyError);
            return;
        } else {
            verifyCode.showErrorHint(null);
        }

        if (listener != null) {
            listener.onSubmit();
        }
    }

    /**
     * The last visible field of price, phone and verify code gets Go and the fields before it get
     * Next. Example: with price and phone visible and verify code hidden, phone gets Go and price
     * gets Next.
     */
    private void updateImeOptions() {
        if (verifyCode.getVisibility() == VISIBLE) {
            verifyCode.setImeOptions(EditorInfo.IME_ACTION_GO);
            phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            price.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (phoneContainer.getVisibility() == VISIBLE) {
            phoneInput.setImeOptions(EditorInfo.IME_ACTION_GO);
            price.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            price.setImeOptions(EditorInfo.IME_ACTION_GO);
        }
    }

    /**
     * Clears the phone and verify-code errors but leaves the price notice, which submitForm
     * handles itself.
     */
    private void resetErrors() {
        phoneContainer.setErrorState(false);
        phoneError.setVisibility(GONE);
        verifyCode.showErrorHint(null);
    }

    /**
     * A view that already sits in extraContent is skipped, so repeated calls do not add it twice.
     */
    public void addExtraView(View view, int index) {
        if (view.getParent() != extraContent) {
            extraContent.addView(view, index);
        }
    }

    public void addExtraView(View view) {
        if (view.getParent() != extraContent) {
            extraContent.addView(view);
        }
    }

    /**
     * The colour is also applied to the inner container so that it matches the outer frame.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        container.setBackgroundColor(color);
    }

    /**
     * While submitting, the button is disabled and shows progress, which blocks a second submit.
     */
    public void setSubmitting(boolean submitting) {
        submitButton.setEnabled(!submitting);
        submitButton.setProgressing(submitting);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }
    public void setPhoneEnabled(boolean enabled) {
        phoneInput.setEnabled(enabled);
    }
    public void setPriceEnabled(boolean enabled) {
        price.setEnabled(enabled);
    }

    public void setVerifyCodeEnabled(boolean enabled) {
        verifyCode.setEnabled(enabled);
    }

    public void setTitleVisible(boolean visible) {
        title.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDescVisible(boolean visible) {
        desc.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Showing or hiding a field changes which one is last, so the keyboard actions are recomputed.
     */
    public void setPriceVisible(boolean visible) {
        price.setVisibility(visible ? VISIBLE : GONE);
        updateImeOptions();
    }

    public void clearPrice() {
        price.setText("");
    }

    public void focusPhone() {
        phoneInput.requestFocus();
    }

    public void setPriceHint(String hint) {
        price.setHint(hint);
    }

    public void setDefaultPriceHint(String hint) {
        price.setDefaultHint(hint);
    }

    public void setVerifyCodeError(String error) {
        verifyCode.showErrorHint(error);
    }

    public void setPhoneVisible(boolean visible) {
        phoneContainer.setVisibility(visible ? VISIBLE : GONE);
        updateImeOptions();
    }

    /**
     * A null or empty URL hides the verify-code field. A non-empty one shows the field and reloads
     * the code from that URL.
     */
    public void setVerifyCodeUrl(String url) {
        LogUtil.log("showVerifyCode " + url);
        boolean showVerifyCode = !TextUtils.isEmpty(url);
        verifyCode.setVisibility(showVerifyCode ? VISIBLE : GONE);
        if (showVerifyCode) {
            LogUtil.log("refreshVerifyCode " + url);
            verifyCode.refreshCode(url);
        }
        updateImeOptions();
    }

    /**
     * The cursor is moved to the end of the new text so that typing continues after it.
     */
    public void setPhone(String phone) {
        phoneInput.setText(phone);
        phoneInput.setSelection(phoneInput.getText().length());
    }

    public void setPrice(String value) {
        price.setText(value);
    }

    public void setMaxPrice(float maxPrice) {
        price.setMaxPrice(maxPrice);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDesc(CharSequence text) {
        desc.setText(text);
    }

    public void setSubmitText(String text) {
        submitButton.setText(text);
    }

    public String getPrice() {
        return price.getText();
    }

    public String getPhone() {
        return phoneInput.getText().toString();
    }

    /**
     * When the field is hidden this returns an empty string, so a stale code typed earlier is not
     * reported.
     */
    public String getVerifyCode() {
        if (verifyCode.getVisibility() != VISIBLE) {
            return "";
        }
        return verifyCode.getVerifyCode();
    }

    public void focusPrice() {
        price.requestFocus();
    }

    public interface Listener {
        void onSubmit();
        void onRefresh();
        void onClose();
    }

    @NonNull
    public TextView getTitle() {
        return title;
    }

    /**
     * This is the description's top edge relative to its parent, which is meaningful only after
     * layout.
     */
    public float getDescTop() {
        return desc.getTop();
    }
}
