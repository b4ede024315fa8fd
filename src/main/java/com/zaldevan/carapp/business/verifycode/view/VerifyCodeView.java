/*
 * A FrameLayout that inflates its own verification-code UI: a code image, a text input with an
 * error hint, and a refresh button. Refresh clicks go to the RefreshListener. Gaining input focus
 * opens the soft keyboard, and losing it clears the red error state. Loading a new image or
 * showing an error both empty the input, refocus it and make the view visible. All child
 * references are set in onFinishInflate, so the other methods depend on that having run first.
 */
package com.zaldevan.carapp.business.verifycode.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.verifycode.VerifyCodeContract;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.view.FloatTextContainer;
import com.zaldevan.carapp.view.imageView.UniversalImageView;
import com.zaldevan.carapp.view.textview.ExtendedEditText;
import com.zaldevan.carapp.view.listener.ViewClickListener;

public class VerifyCodeView extends FrameLayout {

    private UniversalImageView codeImage;

    private TextView errorHint;

    private FloatTextContainer inputContainer;

    private ExtendedEditText inputView;
    private View refreshButton;

    @Nullable
    private RefreshListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs when this view is inflated from XML, so the children exist only on
        // that path. Creating the view in code alone never builds them.
        inflate(getContext(), R.layout.verify_code_view, this);

        // 验证码图片
        codeImage = (UniversalImageView) findViewById(R.id.verify_code_img);
        errorHint = (TextView) findViewById(R.id.verify_code_error_hint);

        // 输入验证码
        inputContainer = (FloatTextContainer) findViewById(R.id.verify_code_input_container);
        inputView = (ExtendedEditText) findViewById(R.id.verify_code_input);
        inputView.addOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus clears only the container's error state; the hint text stays
                // visible until showErrorHint is called with an empty hint.
                if (hasFocus) {
                    showKeyboard();
                } else {
                    inputContainer.setErrorState(false);
                }
            }
        });

        // 刷新按钮
        refreshButton = findViewById(R.id.verify_code_refresh);
        refreshButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (listener != null) {
                    listener.onRefreshClick();
                }
            }
        });
    }

    public void showKeyboard() {
        SoftInputUtils.showSoftInput(inputView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is forwarded to the input and refresh button, but not to the image.
        super.setEnabled(enabled);
        inputView.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
    }

    /**
     * If focus changes here, the focus listener opens the keyboard. setCodeVisible then clears the
     * text a second time.
     */
    public void refreshCode(@Nullable String imageUrl) {
        codeImage.setImageUrl(imageUrl);
        inputView.setText("");
        if (!inputView.isFocused()) {
            inputView.requestFocus();
        }
        setCodeVisible(true);
    }

    public void setImeOptions(int imeOptions) {
        inputView.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        inputView.setOnEditorActionListener(l);
    }


    public void setVerifyCodeInput(String s) {
        inputView.setText(s);
    }

    /**
     * The input is cleared on both show and hide. GONE also frees the view's layout space.
     */
    public void setCodeVisible(boolean visible) {
        inputView.setText("");
        setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public void getFocus() {
        inputView.requestFocus();
    }

    /**
     * 显示输入错误提示
     *
     * @param hint 提示语，不为空表示有错误，为空则表示清除错误
     */
    public void showErrorHint(@Nullable String hint) {
        // Null or "" clears the error. Any other text shows it, empties the input and focuses it,
        // which may also open the keyboard.
        if (TextUtils.isEmpty(hint)) {
            errorHint.setVisibility(GONE);
            inputContainer.setErrorState(false);
        } else {
            setCodeVisible(true);
            errorHint.setText(hint);
            errorHint.setVisibility(View.VISIBLE);
            inputContainer.setErrorState(true);
            inputView.setText("");
            inputView.requestFocus();
        }
    }

    public void setListener(@NonNull RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the raw input text, which is empty when nothing was typed. The value is written to
     * the log under LOG_TAG.
     */
    @Nullable
    public String getVerifyCode() {
        String code = inputView.getText().toString();
        LogUtil.logValue(VerifyCodeContract.LOG_TAG, "get inputted verify code: " + code);
        return code;
    }

    public interface RefreshListener {
        void onRefreshClick();
    }

}
