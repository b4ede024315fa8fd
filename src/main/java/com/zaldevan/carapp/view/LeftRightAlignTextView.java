/*
 * Replaces TextView drawing with its own pass over the layout's lines, each drawn at the layout
 * baseline plus the top padding. A line that ends a paragraph or holds fewer than two characters
 * is drawn as it is. Every other line is drawn one character at a time with equal extra spacing so
 * that it fills the content width.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的多行文本: 除段落末行外, 每行把多余宽度平均分到字符之间
 */
public class LeftRightAlignTextView extends TextView {

    public LeftRightAlignTextView(Context context) {
        super(context);
    }

    public LeftRightAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftRightAlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines to walk, so the normal drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Colour and drawable state are set by hand because this path skips TextView's own
        // drawing, which normally sets them on the paint.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float baseline = layout.getLineBaseline(i) + getCompoundPaddingTop();
            float x = getCompoundPaddingLeft();
            // A line counts as a paragraph end if it holds the newline or is the last line; such
            // lines keep their natural spacing.
            boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
            String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (paragraphEnd || drawn.length() < 2) {
                canvas.drawText(drawn, x, baseline, paint);
                continue;
            }
            // The spare width is shared between character boundaries. For example, width 300, text
            // width 270 and 7 characters give (300 - 270) / 6 = 5px added after each character.
            float gap = (width - paint.measureText(drawn)) / (drawn.length() - 1);
            for (int c = 0; c < drawn.length(); c++) {
                String ch = String.valueOf(drawn.charAt(c));
                canvas.drawText(ch, x, baseline, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
