/*
 * Builds a vertical layout holding one row with a BargainInput and a fixed unit label, plus a
 * hidden error line below it. The input's text, hint, IME and focus handling are exposed through
 * this class's own methods. isPriceValid parses the text against minPrice (exclusive) and maxPrice
 * (inclusive). setErrorNotice stores a message and showErrorNotice reveals it only if it is
 * non-empty; the error line hides again whenever the input gains focus. requestInputFocus and
 * finishInput pair focus changes with showing or hiding the soft keyboard.
 */
package com.zaldevan.carapp.view.textview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.view.bargain.BargainInput;

/**
 * 价格输入: 一行是数字输入框加"万"单位, 下面是错误提示。
 * 输入受 TextChecker 限制, isPriceValid 按 (minPrice, maxPrice] 判断。
 */
public class CombinePriceInput extends LinearLayout {

    public interface TextChecker {
        /**
         * @return 输入后的文本是否允许
         */
        boolean check(String text);
    }

    private static final int ERROR_COLOR = 0xffff3b30;
    private static final String UNIT = "万";

    private final BargainInput input;
    private final TextView errorView;
    /**
     * Hint restored by clearInput; while null, clearInput leaves the current hint in place.
     */
    private CharSequence defaultHint;
    /**
     * Only read by isPriceValid and getMinPrice, and nothing in this class assigns it, so a valid
     * price must be above 0.
     */
    private double minPrice = 0;
    private double maxPrice = Double.MAX_VALUE;

    public CombinePriceInput(Context context) {
        this(context, null);
    }

    public CombinePriceInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        input = new BargainInput(context);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 lets the input take all the space left after the unit label.
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView unitView = new TextView(context);
        unitView.setText(UNIT);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        unitView.setTextColor(Color.BLACK);
        row.addView(unitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        errorView = new TextView(context);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Gaining focus hides the error line, so a shown notice disappears once the user returns
        // to the field. Losing focus does not show it again; showErrorNotice must be called for
        // that.
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    errorView.setVisibility(GONE);
                }
            }
        });
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(CharSequence text) {
        input.setText(text);
        // Puts the cursor after the last character so typing continues at the end.
        input.setSelection(input.getText().length());
    }

    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }

    /**
     * 默认提示, 清空输入时恢复
     */
    public void setDefaultHint(CharSequence hint) {
        defaultHint = hint;
        input.setHint(hint);
    }

    public void setImeOptions(int imeOptions) {
        input.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    public void setTextChecker(final TextChecker checker) {
        // Null removes the checker from the input; otherwise each check is delegated to the
        // caller's TextChecker.
        input.setTextChecker(checker == null ? null : new BargainInput.TextChecker() {
            @Override
            public boolean isValid(String text) {
                return checker.check(text);
            }
        });
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public boolean isPriceValid() {
        String text = getText();
        // Empty text is invalid. With maxPrice 50, "50" is valid, while "0" and "50.01" are not;
        // "abc" ends up in the catch and is also invalid.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            double value = Double.parseDouble(text);
            return value > minPrice && value <= maxPrice;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setErrorNotice(CharSequence notice) {
        // The text is stored even while the line is hidden. A non-empty notice stays invisible
        // until showErrorNotice runs, and an empty one hides the line at once.
        errorView.setText(notice);
        if (TextUtils.isEmpty(notice)) {
            errorView.setVisibility(GONE);
        }
    }

    public void showErrorNotice() {
        errorView.setVisibility(TextUtils.isEmpty(errorView.getText()) ? GONE : VISIBLE);
    }

    public void requestInputFocus() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard request is skipped in that case.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 结束输入: 清除焦点并收起键盘
     */
    public void finishInput() {
        input.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * 清空输入并结束输入
     */
    public void clearInput() {
        // Clearing comes before restoring the hint, and finishInput then drops focus and hides the
        // keyboard.
        input.setText("");
        if (defaultHint != null) {
            input.setHint(defaultHint);
        }
        finishInput();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the inner field stops taking input as well; the unit label and error line
        // are unaffected.
        input.setEnabled(enabled);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the container go straight to the inner input, so a plain requestFocus
        // on this view lands in the edit field.
        return input.requestFocus(direction, previouslyFocusedRect);
    }
}
