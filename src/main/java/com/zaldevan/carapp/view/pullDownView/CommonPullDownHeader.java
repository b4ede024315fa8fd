/*
 * A pull-down header that shows a fixed logo image centered across its width, with padding below
 * it. Every constructor calls initView, so each instance gets the same content. The PtrUIHandler
 * callbacks are empty, so the header does not animate with pull progress or refresh state; the
 * frame simply reveals it as content is pulled. PullDownHelper creates it and registers it both as
 * the frame's header view and as a UI handler.
 */
package com.zaldevan.carapp.view.pullDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrUIHandler;
import com.in.srain.cube.views.ptr.indicator.PtrIndicator;
import com.zaldevan.carapp.R;

/**
 * 下拉刷新基类 头部 view
 */

public class CommonPullDownHeader extends FrameLayout implements PtrUIHandler {


    public CommonPullDownHeader(Context context) {
        super(context);
        initView();
    }

    public CommonPullDownHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonPullDownHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * This runs from the superclass constructors, before any subclass fields are initialized, so
     * an override must not depend on its own fields.
     */
    protected void initView() {
        ImageView view = new ImageView(getContext());
        // The image fills the header's width and wraps its height. The CENTER scale type then
        // keeps the drawable unscaled in the middle.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setImageDrawable(getResources().getDrawable(R.drawable.pull_down_logo));
        view.setScaleType(ImageView.ScaleType.CENTER);
        addView(view);
        // This replaces all four paddings, including any set from XML attributes.
        this.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.common_pull_down_padding_bottom));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
