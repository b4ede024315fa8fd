package com.zaldevan.carapp.view.design;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Utility helper for moving and setting the vertical offset of a view relative
 * to the top it had at its last layout.
 */
public class ViewOffsetHelper {

    private final View view;

    private int layoutTop;
    private int topAndBottomOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void onViewLayout() {
        // Record the layout top. We'll use this to set the view's top coordinate to its original
        // position when we apply the offset.
        layoutTop = view.getTop();
        // Apply the offset to correct the top
        applyOffsets();
    }

    private void applyOffsets() {
        // Move the view so that its top sits at layoutTop + topAndBottomOffset
        ViewCompat.offsetTopAndBottom(view,
                topAndBottomOffset - (view.getTop() - layoutTop));
    }

    /**
     * Set the top and bottom offset for this {@code ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public static final float UNIT = 1;

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    public int getLayoutTop() {
        return layoutTop;
    }
}
