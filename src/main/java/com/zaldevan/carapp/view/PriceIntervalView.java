/*
 * Draws prices on a horizontal axis. onDraw first scans the visible prices for the overall minimum
 * and maximum, which set the scale. It also finds the lowest and highest boundary prices, which
 * set the highlighted segment. Each price is then drawn at its scaled x: boundary prices as text
 * under the axis, the others as a tick with the price and an optional label above it.
 * setPriceHelperList copies the list and hides the view when it is empty.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 价格区间图: 一条横轴, 两个边界价格之间的区段高亮, 其余价格在轴上标出刻度、名称和价格。
 * 重点价格(如车主报价)用强调色显示。
 */
public class PriceIntervalView extends View {

    private static final int COLOR_AXIS = 0x1f000000;
    private static final int COLOR_RANGE = 0xff4cbb72;
    private static final int COLOR_TEXT = 0x8a000000;
    private static final int COLOR_EMPHASIS = 0xffff6b23;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is the view's own list, so adding to or removing from the caller's list has no effect
     * until setPriceHelperList is called again.
     */
    private final List<PriceHelper> prices = new ArrayList<>();
    private final float density;

    public PriceIntervalView(Context context) {
        this(context, null);
    }

    public PriceIntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPriceHelperList(List<PriceHelper> list) {
        prices.clear();
        if (list != null) {
            prices.addAll(list);
        }
        // Empty or null input sets GONE, so the view takes no space.
        setVisibility(prices.isEmpty() ? GONE : VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.bottom - fm.top;
        // Only the height is computed: vertical padding, four text lines and 12dp. The width
        // follows the parent's spec.
        int height = (int) (getPaddingTop() + getPaddingBottom() + lineHeight * 4 + density * 12);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (PriceHelper price : prices) {
            // Hidden prices and prices of zero or less are skipped here and in the drawing loop,
            // so they neither stretch the scale nor appear.
            if (price.hidden || price.price <= 0) {
                continue;
            }
            min = Math.min(min, price.price);
            max = Math.max(max, price.price);
            if (price.boundary) {
                low = Math.min(low, price.price);
                high = Math.max(high, price.price);
            }
        }
        // With no visible price, min stays above max and nothing is drawn.
        if (min > max) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.bottom - fm.top;
        // Prices map between two 30dp margins inside the padding, giving the end texts, centred on
        // their x, room beside the axis ends.
        float margin = density * 30;
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float axisY = getPaddingTop() + lineHeight * 2 + density * 6;
        float span = max - min;

        paint.setStrokeWidth(density * 4);
        paint.setColor(COLOR_AXIS);
        canvas.drawLine(getPaddingLeft(), axisY, getWidth() - getPaddingRight(), axisY, paint);
        // Without boundary prices, low stays above high and no segment is drawn. A single boundary
        // price gives a zero-length segment.
        if (low <= high) {
            paint.setColor(COLOR_RANGE);
            canvas.drawLine(toX(low, min, span, left, right), axisY, toX(high, min, span, left, right), axisY, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        for (PriceHelper price : prices) {
            if (price.hidden || price.price <= 0) {
                continue;
            }
            float x = toX(price.price, min, span, left, right);
            // Printed with two decimals and the unit 万; for example, 12.5 becomes 12.50万.
            String priceText = String.format(Locale.CHINESE, "%.2f万", price.price);
            if (price.boundary) {
                // 边界价格写在轴下方
                paint.setColor(COLOR_TEXT);
                canvas.drawText(priceText, x, axisY + density * 6 - fm.top, paint);
            } else {
                paint.setColor(price.emphasis ? COLOR_EMPHASIS : COLOR_TEXT);
                canvas.drawLine(x, axisY - density * 6, x, axisY, paint);
                // The baseline sits 8dp above the axis, lifted by the font's bottom so the text
                // clears the 6dp tick. The label goes one line higher.
                float textY = axisY - density * 8 - fm.bottom;
                canvas.drawText(priceText, x, textY, paint);
                if (price.label != null) {
                    canvas.drawText(price.label, x, textY - lineHeight, paint);
                }
            }
        }
    }

    private static float toX(float price, float min, float span, float left, float right) {
        // A linear scale from min..max onto left..right. For example, with min 10, max 20, left 0
        // and right 200, price 15 lands at 100. When all prices are equal, span is 0 and each is
        // centred.
        return span <= 0 ? (left + right) / 2f : left + (price - min) / span * (right - left);
    }

    /**
     * 图上的一个价格
     */
    public static class PriceHelper {

        final float price;
        final String label;
        final boolean emphasis;
        /**
         * boundary and hidden are the only fields that change after construction. The setters do
         * not redraw; the view reads them on its next draw.
         */
        boolean boundary;
        boolean hidden;

        public PriceHelper(float price) {
            this(price, null, false);
        }

        public PriceHelper(float price, String label) {
            this(price, label, false);
        }

        public PriceHelper(float price, String label, boolean emphasis) {
            this.price = price;
            this.label = label;
            this.emphasis = emphasis;
        }

        /**
         * 边界价格划定高亮区间
         */
        public void setBoundary(boolean boundary) {
            this.boundary = boundary;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
