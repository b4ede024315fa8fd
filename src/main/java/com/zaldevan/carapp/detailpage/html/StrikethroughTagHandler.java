/*
 * Html.TagHandler that strikes through text inside CustomStrike tags, matched case-insensitively.
 * The opening tag records the current output length, and the closing tag spans from there to the
 * new length. For example, a<CustomStrike>bc</CustomStrike> strikes positions 1 to 3. Only the
 * latest start position is kept.
 */
package com.zaldevan.carapp.detailpage.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * 处理划掉的效果
 */
public class StrikethroughTagHandler implements Html.TagHandler {
    /**
     * 自定义的tag的名字
     */
    private static final String TAG_NAME = "CustomStrike";
    /**
     * 开始的位置
     */
    private int textStart = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (tag.equalsIgnoreCase(TAG_NAME)) {
            if (opening) {
                markStart(output);
            } else {
                applyStrike(output);
            }
        }
    }


    /**
     * 打标记
     *
     * @param output 目标
     */
    public void markStart(final Editable output) {
        // The output length at the opening tag is the index where the enclosed text will begin.
        textStart = output.length();
    }

    /**
     * 应用效果
     *
     * @param output 目标
     */
    public void applyStrike(final Editable output) {
        final int end = output.length();
        final StrikethroughSpan tagText = new StrikethroughSpan();
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from being struck.
        output.setSpan(tagText, textStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
