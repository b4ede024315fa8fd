/*
 * Only maps an error flag onto the activated state. Nothing else is overridden, so layout and
 * children behave as in a plain FrameLayout.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 输入框的外框: 出错时进入 activated 状态, 背景用带 state_activated 的 selector 显示错误样式
 */
public class FloatTextContainer extends FrameLayout {

    public FloatTextContainer(Context context) {
        super(context);
    }

    public FloatTextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatTextContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setErrorState(boolean error) {
        // setActivated also passes the state down to child views, so selectors inside the frame
        // can react too.
        setActivated(error);
    }

}
