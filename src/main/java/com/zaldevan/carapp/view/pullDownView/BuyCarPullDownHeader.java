/*
 * A pull-down header whose every PtrUIHandler callback is empty. It draws only the children it is
 * given and does not react to pull distance or refresh state. None of its constructors add any
 * content of their own.
 */
package com.zaldevan.carapp.view.pullDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrUIHandler;
import com.in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 车源列表下拉刷新 view
 */

public class BuyCarPullDownHeader extends FrameLayout implements PtrUIHandler {

    public BuyCarPullDownHeader(Context context) {
        super(context);
    }

    public BuyCarPullDownHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyCarPullDownHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The frame calls these callbacks at each refresh stage and on every position change. Because
     * the bodies are empty, none of them changes this view.
     */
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
