/*
 * Sets its height from its measured width and a width:height ratio. The ratio comes from
 * setWidthScale and setHeightScale when both are positive, otherwise from the drawable's intrinsic
 * size. When no ratio is known, or the width is unspecified, it measures as a plain ImageView.
 */
package com.zaldevan.carapp.view.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高比例决定高度的 ImageView: 宽度取布局给定的宽度, 高度 = 宽度 * heightScale / widthScale。
 * 未设置比例时按图片本身的宽高比。
 */
public class ResizeImageView extends ImageView {

    /**
     * Only the ratio of the two scales matters. A value of 0 or less in either one means it is
     * unset.
     */
    private float widthScale;
    private float heightScale;

    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        requestLayout();
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = widthScale;
        float h = heightScale;
        // If either scale is unset, both values are replaced by the drawable's size. A drawable
        // with no intrinsic size reports -1, which falls through to the default measure.
        if ((w <= 0 || h <= 0) && getDrawable() != null) {
            w = getDrawable().getIntrinsicWidth();
            h = getDrawable().getIntrinsicHeight();
        }
        // With no usable ratio or no width limit, there is no width to derive a height from.
        if (w <= 0 || h <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 600 with scales 16 and 9 gives 600*9/16 = 337.5, which is truncated
        // to 337.
        setMeasuredDimension(width, (int) (width * h / w));
    }
}
