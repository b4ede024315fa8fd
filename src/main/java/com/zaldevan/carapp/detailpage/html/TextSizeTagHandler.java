/*
 * Html.TagHandler for tags named CustomTextSize followed by a number and sp, such as
 * CustomTextSize14sp. The opening tag records the current output length. The closing tag parses
 * the number, scales it by the screen density and applies an AbsoluteSizeSpan over the enclosed
 * text. Only the latest start position is kept.
 */
package com.zaldevan.carapp.detailpage.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.zaldevan.carapp.ui.CarApp;

import org.xml.sax.XMLReader;

/**
 * 扩充tag, 这里增加新的tag, 格式化部分字段的字号为某个值的sp。
 */
public class TextSizeTagHandler implements Html.TagHandler {
    /**
     * tagname前缀
     */
    private static final String TAG_PREFIX = "CustomTextSize";
    /**
     * size的单位后缀
     */
    private static final String UNIT_SUFFIX = "sp";
    /**
     * 开始的位置
     */
    private int textStart = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Case-sensitive prefix match; the size is read from the closing tag's name only.
        if (tag.startsWith(TAG_PREFIX)) {
            if (opening) {
                markStart(output);
            } else {
                applySize(tag, output);
            }
        }
    }


    /**
     * 打标记
     *
     * @param output 目标
     */
    public void markStart(final Editable output) {
        textStart = output.length();
    }

    /**
     * 应用效果
     *
     * @param tag    tag的名字
     * @param output 目标
     */
    public void applySize(final String tag, final Editable output) {
        final int end = output.length();
        // Example: CustomTextSize14sp leaves 14sp, splitting on sp gives ["14"], so size is 14.
        String tagSize = tag.substring(TAG_PREFIX.length());
        String[] sizes = tagSize.split(UNIT_SUFFIX);
        int size = -1;
        if (sizes.length > 0) {
            try {
                size = Integer.valueOf(sizes[0]);
            } catch (NumberFormatException ignored) {
            }
        }

        // A missing, non-numeric or non-positive size keeps the default of -1, and no span is
        // added.
        if (size > 0) {
            // The single-argument AbsoluteSizeSpan takes pixels, so sp is turned into pixels here:
            // 14 at density 3.0 gives 42, with any fraction truncated.
            int textSize = (int) (size * CarApp.getInstance().getResources().getDisplayMetrics().density);
            final AbsoluteSizeSpan span = new AbsoluteSizeSpan(Integer.valueOf(textSize));
            output.setSpan(span, textStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
