/*
 * Works exactly as a FrameLayout: its three constructors pass straight through to the base class,
 * and no method is overridden.
 */
package com.zaldevan.carapp.view.pullDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 下拉布局后面的内容容器; 手势可由外部通过 dispatchTouchEvent 转交给它
 */
public class PullDownBackgroundContainer extends FrameLayout {

    public PullDownBackgroundContainer(Context context) {
        super(context);
    }

    public PullDownBackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullDownBackgroundContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
