/*
 * Shows a caption as a bold title followed by a plain description, joined by a two-space separator
 * only when both parts are present. For example, title "A" and desc "B" give "A  B", with only "A"
 * bold.
 */
package com.zaldevan.carapp.detailpage.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图片说明: 加粗的标题后接描述文字
 */
public class CarImageDescTextView extends TextView {

    private static final String SEPARATOR = "  ";

    public CarImageDescTextView(Context context) {
        super(context);
    }

    public CarImageDescTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarImageDescTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitleAndDesc(String title, String desc) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append(title);
            // The span is set before the separator is appended, and exclusive ends keep later
            // appends out of the bold range.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(desc)) {
                builder.append(SEPARATOR);
            }
        }
        // With both parts null or empty, the text is set to an empty string.
        if (!TextUtils.isEmpty(desc)) {
            builder.append(desc);
        }
        setText(builder);
    }
}
