/*
 * A LinearLayout with no behavior of its own. Its three constructors pass straight to the parent,
 * so it can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.zaldevan.carapp.view.viewgroup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CheckableGroup extends LinearLayout{

    public CheckableGroup(Context context) {
        super(context);
    }

    public CheckableGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
