/*
 * Shows a line-limited text that, when tapped and cut off, opens an alert with the full text and
 * an OK button. The click listener is installed in the constructors, and isTruncated reads the
 * current layout at click time.
 */
package com.zaldevan.carapp.detailpage.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 行数受限的文字: 显示不全时点击弹框查看全文
 */
public class DialogTextView extends TextView {

    public DialogTextView(Context context) {
        // Delegates so that this constructor also installs the click listener.
        this(context, null);
    }

    public DialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTruncated()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(getText())
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }

    private boolean isTruncated() {
        Layout layout = getLayout();
        // Before the first layout pass there is no layout, so taps do nothing.
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        // The text counts as cut off when its last line is ellipsized or when it has more lines
        // than the limit.
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0
                || layout.getLineCount() > getMaxLines();
    }
}
