/*
 * Draws a vertical list of adapter texts with the row at scrollY centred, and styles each row by
 * its distance from the centre using the Tweak arrays. Dragging moves scrollY directly. On
 * release, a fling is only simulated to find where it would stop; the Scroller then animates to
 * the nearest whole row, and computeScroll copies its position into scrollY on each frame. The new
 * index is stored and reported when the finger lifts, before the snap animation ends. Row height
 * comes from the current text size, so measuring, drawing and snapping all use the same unit.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 竖直滚轮选择器: 中间一行为选中项, 上下各显示 visibleItems - 1 行, 按 Tweak 中与中间的距离设置缩放、透明度和颜色。
 * 拖动或快速滑动后停在最近的一项并回调 OnSelectListener。
 */
public class WheelSelector extends View {

    public interface Adapter {
        @NonNull
        ItemInfo getItem(int position);

        int getItemCount();
    }

    public interface OnSelectListener {
        void onSelect(int index, @NonNull ItemInfo data);
    }

    public static class ItemInfo {
        public final String text;

        public ItemInfo(String text) {
            this.text = text;
        }
    }

    /**
     * 各行样式: 数组下标是与中间行的距离, 0 为选中行
     */
    public static class Tweak {
        final int visibleItems;
        final float[] scales;
        final float[] alphas;
        final int[] colors;

        public Tweak(int visibleItems, float[] scales, float[] alphas, int[] colors) {
            // Values below 1 become 1, so the view is at least one row tall. The arrays are kept
            // by reference, so later changes to them show up on the next draw.
            this.visibleItems = Math.max(1, visibleItems);
            this.scales = scales;
            this.alphas = alphas;
            this.colors = colors;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private Adapter adapter;
    private OnSelectListener onSelectListener;
    /**
     * By default the centre row has two rows on each side, which shrink to 0.8 and 0.7 and fade to
     * 54% and 36% of the colour's alpha.
     */
    private Tweak tweak = new Tweak(3, new float[]{1f, 0.8f, 0.7f}, new float[]{1f, 0.54f, 0.36f},
            new int[]{0xde000000, 0xde000000, 0xde000000});
    /**
     * Kept within [0, count-1] once an adapter is set; with no adapter only the lower bound 0
     * applies.
     */
    private int selectedIndex;
    /** 以像素计的滚动位置, 0 对应第 0 项居中 */
    private float scrollY;
    /**
     * Y of the previous touch event; each move scrolls by the difference from it.
     */
    private float lastY;
    private VelocityTracker velocityTracker;

    public WheelSelector(Context context) {
        this(context, null);
    }

    public WheelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTweak(Tweak tweak) {
        if (tweak != null) {
            this.tweak = tweak;
            requestLayout();
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Re-clamps the old index against the new item count. With an empty adapter count-1 is -1,
        // and the max with 0 gives index 0.
        setSelectedIndex(selectedIndex);
        // Reports the selection even when the index is unchanged; notifySelected does nothing for
        // an empty adapter.
        notifySelected();
    }

    public void setSelectedIndex(int index) {
        // Stops any running snap so computeScroll cannot overwrite the new scrollY.
        scroller.forceFinished(true);
        int count = adapter == null ? Integer.MAX_VALUE : adapter.getItemCount();
        selectedIndex = Math.max(0, Math.min(index, count - 1));
        // Jumps without animation, e.g. index 4 with 60 px rows puts scrollY at 240.
        scrollY = selectedIndex * getItemHeight();
        invalidate();
    }

    public ItemInfo getSelectItemInfo() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return null;
        }
        return adapter.getItem(selectedIndex);
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // A row is 1.8 times the font's full line height, so row height follows any change in text
        // size.
        return (fm.bottom - fm.top) * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The centre row plus visibleItems - 1 rows above and below, e.g. 3 gives 5 rows.
        int rows = tweak.visibleItems * 2 - 1;
        int height = (int) (getItemHeight() * rows) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        // Vertical middle of the padded content area, where the item at scrollY is drawn.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        // Index of the row nearest the centre. The loop scans visibleItems rows on each side of
        // it, and the distance check below drops rows that are too far out.
        int center = Math.round(scrollY / itemHeight);
        float baseTextSize = paint.getTextSize();
        for (int i = center - tweak.visibleItems; i <= center + tweak.visibleItems; i++) {
            if (i < 0 || i >= adapter.getItemCount()) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollY;
            // Distance in rows, fractional while scrolling, e.g. a row 90 px below the centre with
            // 60 px rows is 1.5.
            float distance = Math.abs(y - centerY) / itemHeight;
            // With visibleItems 3, rows up to 2.5 rows away are drawn, which fills the 5-row
            // height, half a row for the centre plus two on each side.
            if (distance > tweak.visibleItems - 0.5f) {
                continue;
            }
            // Blends linearly between neighbouring entries: distance 1.5 with scales {1, 0.8, 0.7}
            // gives 0.75. Past the last entry, the last value holds.
            float scale = interpolate(tweak.scales, distance, 1f);
            float alpha = interpolate(tweak.alphas, distance, 1f);
            // Colour is not blended; it comes from the nearest slot, clamped to the last entry.
            // With null colours the slot is 0 and the next line picks black.
            int slot = Math.min(Math.round(distance), tweak.colors == null ? 0 : tweak.colors.length - 1);
            int color = tweak.colors == null || tweak.colors.length == 0 ? Color.BLACK : tweak.colors[slot];
            paint.setTextSize(baseTextSize * scale);
            paint.setColor(color);
            // Scales the colour's own alpha, e.g. 0xde (222) times 0.54 gives 119.
            paint.setAlpha((int) (Color.alpha(color) * alpha));
            Paint.FontMetrics scaled = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent puts the middle of the glyphs on y at any
            // scale.
            canvas.drawText(adapter.getItem(i).text, centerX, y - (scaled.ascent + scaled.descent) / 2f, paint);
            // Restores the base size so getItemHeight, which reads this paint, keeps returning the
            // unscaled row height.
            paint.setTextSize(baseTextSize);
        }
        paint.setTextSize(baseTextSize);
    }

    private static float interpolate(float[] values, float distance, float fallback) {
        if (values == null || values.length == 0) {
            return fallback;
        }
        int low = (int) Math.floor(distance);
        if (low >= values.length - 1) {
            return values[values.length - 1];
        }
        float fraction = distance - low;
        return values[low] + (values[low + 1] - values[low]) * fraction;
    }

    private float maxScroll() {
        // The scroll range ends with the last item centred; an empty adapter gives 0.
        return adapter == null ? 0 : Math.max(0, adapter.getItemCount() - 1) * getItemHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no items lets the touch pass on to other views.
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any snap in progress, so the drag starts from the current
                // position.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (y falling) increases scrollY and shows later items; the
                // result is clamped to 0..maxScroll.
                scrollY = Math.max(0, Math.min(maxScroll(), scrollY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float target = scrollY;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is negated because an upward swipe gives a negative speed but must
                    // increase scrollY. The fling only computes its clamped end point; it is then
                    // stopped and replaced by the snap below.
                    scroller.fling(0, (int) scrollY, 0, (int) -velocity, 0, 0, 0, (int) maxScroll());
                    target = scroller.getFinalY();
                    scroller.forceFinished(true);
                }
                float itemHeight = getItemHeight();
                // Rounds to the nearest row, e.g. a target of 130 with 60 px rows gives index 2.
                int index = Math.round(target / itemHeight);
                index = Math.max(0, Math.min(adapter.getItemCount() - 1, index));
                // The duration is 200 ms plus half the distance in pixels, at most 600 ms, so 300
                // px takes 350 ms.
                scroller.startScroll(0, (int) scrollY, 0, (int) (index * itemHeight - scrollY),
                        Math.min(600, 200 + (int) Math.abs(index * itemHeight - scrollY) / 2));
                // The listener is called only when the index really changes, before the snap
                // animation finishes.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    notifySelected();
                }
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    private void notifySelected() {
        ItemInfo info = getSelectItemInfo();
        if (onSelectListener != null && info != null) {
            onSelectListener.onSelect(selectedIndex, info);
        }
    }

    @Override
    public void computeScroll() {
        // While the snap runs, each frame copies the Scroller's position into scrollY and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}
