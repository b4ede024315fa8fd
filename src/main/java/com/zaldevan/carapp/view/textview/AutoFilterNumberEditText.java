/*
 * Restricts typing to a non-negative decimal with at most two fractional digits whose value is no
 * larger than maxValue. A single input filter builds the text that each edit would produce and
 * rejects the edit by returning an empty replacement when that text fails the pattern or the
 * bound.
 */
package com.zaldevan.carapp.view.textview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 数字输入框: 只接受最多两位小数的非负数, 且不超过最大值
 */
public class AutoFilterNumberEditText extends EditText {

    /**
     * Digits, then optionally a dot with up to two digits: "12.", ".5" and "" match, while "1.234"
     * and "-1" do not.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d*(\\.\\d{0,2})?$");

    private double maxValue = Double.MAX_VALUE;

    public AutoFilterNumberEditText(Context context) {
        this(context, null);
    }

    public AutoFilterNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Splices the proposed replacement into the current text; for example, typing "5"
                // at the end of "1.2" gives "1.25", which is then checked.
                String newText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (newText.isEmpty()) {
                    // Returning null keeps the edit as proposed, so deleting everything is
                    // allowed.
                    return null;
                }
                if (!NUMBER_PATTERN.matcher(newText).matches()) {
                    return "";
                }
                // A lone dot matches the pattern but would not parse, so it is accepted without
                // the range check.
                if (!".".equals(newText)) {
                    try {
                        // With maxValue 100, "100" passes and "100.01" is refused.
                        if (Double.parseDouble(newText) > maxValue) {
                            return "";
                        }
                    } catch (NumberFormatException e) {
                        return "";
                    }
                }
                return null;
            }
        }});
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
}
