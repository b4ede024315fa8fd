/*
 * Holds the values for one function grid cell: an icon resource, a title, a click listener and an
 * optional extra string, all set in the constructor and never changed.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;

public class FunctionItem {
    @DrawableRes
    private final int iconRes;
    private final String title;
    /**
     * BottomFunctionHolder passes this listener straight to the cell container's click handler.
     */
    private final View.OnClickListener listener;

    @Nullable
    private final String extra;

    public FunctionItem(int iconRes, String title, View.OnClickListener listener) {
        // The three-argument form leaves extra as null.
        this(iconRes, title, listener, null);
    }

    public FunctionItem(int iconRes, String title, View.OnClickListener listener, @Nullable String extra) {
        this.iconRes = iconRes;
        this.title = title;
        this.listener = listener;
        this.extra = extra;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }
}
