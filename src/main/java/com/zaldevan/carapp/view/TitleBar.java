/*
 * Builds three children in code: a back image pinned left, a single-line title centred in the bar,
 * and an extend text view pinned right. The extend view stays GONE until setExtendTitle or
 * setExtendTitleVisible shows it. The initial title comes from the android:text attribute of the
 * layout tag, read as a resource or as a literal. onMeasure forces an exact height so the
 * full-height side buttons have a defined size.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;

/**
 * 页面标题栏: 左侧返回按钮, 中间标题, 右侧扩展按钮(文字和/或图标)。
 * 布局中的 android:text 作为初始标题。
 */
public class TitleBar extends RelativeLayout {

    /**
     * The namespace under which the android: attributes of the layout tag are looked up.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final ImageView returnView;
    private final TextView titleView;
    private final TextView extendView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 12dp in pixels, used as the horizontal padding of the back and extend buttons; for
        // example, 36px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        returnView = new ImageView(context);
        // With these ids the back and extend views can be found with findViewById; the title view
        // gets none.
        returnView.setId(R.id.title_bar_return);
        returnView.setImageResource(R.drawable.common_title_back);
        returnView.setScaleType(ImageView.ScaleType.CENTER);
        returnView.setPadding(padding, 0, padding, 0);
        LayoutParams returnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        returnParams.addRule(ALIGN_PARENT_LEFT);
        returnParams.addRule(CENTER_VERTICAL);
        addView(returnView, returnParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xde000000);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, independent of the side buttons' widths.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        extendView = new TextView(context);
        extendView.setId(R.id.title_bar_extend_title);
        extendView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        extendView.setTextColor(0x8a000000);
        extendView.setGravity(Gravity.CENTER);
        extendView.setPadding(padding, 0, padding, 0);
        extendView.setVisibility(GONE);
        LayoutParams extendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        extendParams.addRule(ALIGN_PARENT_RIGHT);
        extendParams.addRule(CENTER_VERTICAL);
        addView(extendView, extendParams);

        if (attrs != null) {
            // A reference such as a string resource comes back as an id and is loaded through
            // setText(int). Otherwise the literal value is used, and a missing attribute gives
            // null, which shows as empty.
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                titleView.setText(textRes);
            } else {
                titleView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    /**
     * 布局未给定确切高度(wrap_content)时取标准标题栏高度 48dp, 返回和扩展按钮随之占满这一高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // AT_MOST caps the standard height. With 48dp = 144px and a parent limit of 100px,
                // the bar is 100px high.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setReturnClickListener(View.OnClickListener listener) {
        returnView.setOnClickListener(listener);
    }

    /**
     * 扩展按钮只显示图标
     */
    public void setExtendTitle(Drawable icon) {
        setExtendTitle(null, icon);
    }

    /**
     * 扩展按钮显示文字, 图标在文字右侧
     */
    public void setExtendTitle(CharSequence text, Drawable icon) {
        // Text may be null, which gives an icon-only button. Every call makes the button visible.
        extendView.setText(text);
        if (icon != null) {
            // setCompoundDrawables needs bounds already set, so the icon's intrinsic size is
            // applied here. A null icon clears the right-hand drawable.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        extendView.setCompoundDrawables(null, null, icon, null);
        extendView.setVisibility(VISIBLE);
    }

    public void setExtendTitleClickListener(View.OnClickListener listener) {
        extendView.setOnClickListener(listener);
    }

    public void setExtendTitleVisible(boolean visible) {
        extendView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showExtendTitle() {
        setExtendTitleVisible(true);
    }

    public void showExtendTitle(boolean show) {
        setExtendTitleVisible(show);
    }

    /**
     * 分享信息未就绪时扩展(分享)按钮置灰且不可点
     */
    public void setShareEnabled(boolean enabled) {
        extendView.setEnabled(enabled);
        // Alpha 0.4 dims the text and the icon together while the button is disabled.
        extendView.setAlpha(enabled ? 1f : 0.4f);
    }
}
