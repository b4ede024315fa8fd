/*
 * A FrameLayout that inflates a layout into itself: option_with_title by default, or the one given
 * by styleable attribute index 1. The layout must contain TextViews with ids title and desc. The
 * title is set once from attribute index 0. The description is read and written through setDesc
 * and getDesc, and OptionItemController uses it as the stored choice.
 */
package com.zaldevan.carapp.view.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;

/**
 * 选择项。
 */
public class OptionItemWithDescView extends FrameLayout {

    private TextView descView;

    public OptionItemWithDescView(Context context) {
        this(context, null);
    }

    public OptionItemWithDescView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionItemWithDescView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With the one-argument constructor attrs is null, so the title comes back null and the
        // default layout is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OptionItemWithDescView);
        // 0: 标题, 1: 布局资源
        final String title = ta.getString(0);
        int layoutId = ta.getResourceId(1, R.layout.option_with_title);
        // Both attribute values are read before the TypedArray is recycled, because it cannot be
        // read afterwards.
        ta.recycle();
        LayoutInflater.from(context).inflate(layoutId, this);
        // If the inflated layout lacks either id, findViewById returns null and setText below
        // fails.
        TextView titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        titleView.setText(title);
    }

    public void setDesc(CharSequence text) {
        descView.setText(text);
    }

    public CharSequence getDesc() {
        return descView.getText();
    }
}
