/*
 * Custom view for choosing a range of tick indices with two thumbs on a horizontal track. Touch
 * events pick the nearer thumb, move it within limits set by the other thumb, and update its index
 * as it goes. On release the thumb snaps to its tick. Layout and drawing use the same geometry
 * helpers, which turn indices into x positions. The listener hears about index changes, thumb x
 * changes and the end of a drag. The optional label row above the track and the tip row below it
 * are included in both the measured height and the drawn positions.
 */
package com.zaldevan.carapp.view.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldevan.carapp.R;

/**
 * 带刻度的双滑块范围选择条。滑块只停在刻度上; 拖动时滑块跟随手指,
 * 松手后吸附到最近的刻度。两个滑块上方可用 TickFormatter 显示刻度标签, 条下方可显示提示文字。
 */
public class RangeBar extends View {

    /**
     * 范围变化的回调
     */
    public interface OnRangeBarChangeListener {

        /**
         * 滑块所在刻度变化(拖动中或代码设置)
         */
        void onRangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        /**
         * 滑块中心的横坐标变化(相对本控件)
         */
        void onOffsetChanged(float leftX, float rightX);

        /**
         * 用户拖动结束, 松手后最终选中的刻度
         */
        void onIndexChanged(int leftThumbIndex, int rightThumbIndex);
    }

    /**
     * 刻度标签: value 是刻度代表的值, label 是显示的文字
     */
    public static class TickLabel {
        public int value;
        public String label;

        public TickLabel(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    public interface TickFormatter {
        TickLabel format(int index);
    }

    /**
     * 刻度下标即值的格式化
     */
    public static class TickRangeAdapter implements TickFormatter {
        @Override
        public TickLabel format(int index) {
            // The index serves as both value and label, for example index 3 becomes value 3 and
            // label "3".
            return new TickLabel(index, String.valueOf(index));
        }
    }

    /**
     * There must be at least two ticks, because indexToX divides by tickCount - 1.
     */
    private static final int DEFAULT_TICK_COUNT = 2;
    private static final int COLOR_BAR = 0x1f000000;
    private static final int COLOR_RANGE = 0xffff6b23;
    private static final int COLOR_THUMB = 0xffffffff;
    private static final int COLOR_TEXT = 0x8a000000;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Thumb radius of 11 dp, in pixels. It also sets the inset of the track ends and part of the
     * view height.
     */
    private final float thumbRadius;

    private int tickCount = DEFAULT_TICK_COUNT;
    private int leftIndex;
    private int rightIndex = DEFAULT_TICK_COUNT - 1;
    /**
     * -1 means no marker dot is drawn.
     */
    private int labelTickIndex = -1;
    private TickFormatter leftFormatter;
    private TickFormatter rightFormatter;
    private String desTip;
    private boolean showDesTip;
    private OnRangeBarChangeListener listener;

    /** 拖动中的滑块: 0 无, 1 左, 2 右 */
    private int draggingThumb;
    /**
     * Finger x clamped between the thumb's limits. The dragged thumb is drawn here instead of at
     * its tick.
     */
    private float dragX;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = density * 11;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
            // Values below 2 from XML are raised to 2.
            tickCount = Math.max(2, a.getInt(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT));
            a.recycle();
        }
        // Set after tickCount is read, so the right thumb starts on the last tick.
        rightIndex = tickCount - 1;
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(density * 3);
        thumbPaint.setColor(COLOR_THUMB);
        thumbPaint.setShadowLayer(density * 2, 0, density, 0x40000000);
        // Shadow layers on shapes are drawn only in software on many API levels, so the view uses
        // a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * 设置刻度数, 滑块重置为两端
     */
    public void setTickCount(int tickCount) {
        // Resets both thumbs without calling the listener, so callers must read the new indices
        // themselves.
        this.tickCount = Math.max(2, tickCount);
        leftIndex = 0;
        rightIndex = this.tickCount - 1;
        requestLayout();
        invalidate();
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /**
     * Inputs are clamped and put in order. For example, with 5 ticks, (7, -3) becomes (4, 0) and
     * then (0, 4). onRangeChanged fires only if an index actually changes.
     */
    public void setThumbIndices(int left, int right) {
        left = clamp(left);
        right = clamp(right);
        if (left > right) {
            int tmp = left;
            left = right;
            right = tmp;
        }
        boolean changed = left != leftIndex || right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (changed && listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex);
        }
        // Offsets are reported even when nothing changed, so an indicator can line up after a
        // programmatic set.
        notifyOffsets();
    }

    public void setTickFormatters(TickFormatter leftFormatter, TickFormatter rightFormatter) {
        this.leftFormatter = leftFormatter;
        this.rightFormatter = rightFormatter;
        // Having formatters adds a label row to the measured height, so layout must run again.
        requestLayout();
        invalidate();
    }

    /**
     * 在该刻度处画一个标记, 小于 0 时不画
     */
    public void setLabelTickIndex(int index) {
        this.labelTickIndex = index;
        invalidate();
    }

    public void setDesTip(String desTip) {
        this.desTip = desTip;
        invalidate();
    }

    public void setShowDesTip(boolean show) {
        if (show != showDesTip) {
            showDesTip = show;
            // The tip row changes the height only when this flag flips, so relayout is requested
            // just then.
            requestLayout();
        }
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private float barLeft() {
        // The track ends are inset by the thumb radius, so a thumb at either end stays fully
        // inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float indexToX(int index) {
        // For example, with width 330, no padding, a 33 px radius and 5 ticks, the track runs from
        // 33 to 297 and index 2 sits at 33 + 264*2/4 = 165.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int xToIndex(float x) {
        // The max(1f, ...) avoids dividing by zero before layout. In the example above, x = 100
        // gives 67/264*4 ≈ 1.02, which rounds to index 1.
        float fraction = (x - barLeft()) / Math.max(1f, barRight() - barLeft());
        return clamp(Math.round(fraction * (tickCount - 1)));
    }

    private float lineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private boolean hasLabels() {
        return leftFormatter != null || rightFormatter != null;
    }

    private float barY() {
        // The track center sits below the optional label row plus a 4 dp gap, then one thumb
        // radius plus 2 dp. onMeasure reserves the same amounts.
        return getPaddingTop() + (hasLabels() ? lineHeight() + density * 4 : 0) + thumbRadius + density * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thumb diameter plus 2 dp above and below it, inside the padding.
        float height = getPaddingTop() + getPaddingBottom() + thumbRadius * 2 + density * 4;
        if (hasLabels()) {
            height += lineHeight() + density * 4;
        }
        if (showDesTip) {
            height += lineHeight() + density * 4;
        }
        // The width comes from the spec, because the track stretches to fill whatever width it is
        // given.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every tick x depends on the width, so listeners get new offsets after a resize.
        notifyOffsets();
    }

    private float leftX() {
        // While the left thumb is dragged it follows the finger, otherwise it sits on its tick.
        // rightX below works the same way.
        return draggingThumb == 1 ? dragX : indexToX(leftIndex);
    }

    private float rightX() {
        return draggingThumb == 2 ? dragX : indexToX(rightIndex);
    }

    private void notifyOffsets() {
        // Before layout the width is 0 and every x would be wrong, so nothing is reported.
        if (listener != null && getWidth() > 0) {
            listener.onOffsetChanged(leftX(), rightX());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = barY();
        float left = leftX();
        float right = rightX();
        barPaint.setColor(COLOR_BAR);
        // The full grey track is drawn first, then the selected part in the accent color over it.
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        barPaint.setColor(COLOR_RANGE);
        canvas.drawLine(left, y, right, y, barPaint);
        if (labelTickIndex >= 0 && labelTickIndex < tickCount) {
            float x = indexToX(labelTickIndex);
            // barPaint still holds the accent color, so the marker dot matches the selected range.
            canvas.drawCircle(x, y, density * 3, barPaint);
        }
        canvas.drawCircle(left, y, thumbRadius, thumbPaint);
        canvas.drawCircle(right, y, thumbRadius, thumbPaint);

        // FontMetrics.top is negative, so subtracting it places the tallest glyph tops at the top
        // padding.
        float labelBaseline = getPaddingTop() - textPaint.getFontMetrics().top;
        if (leftFormatter != null) {
            // While a thumb is dragged, its label shows the tick nearest the finger.
            drawLabel(canvas, leftFormatter.format(draggingThumb == 1 ? xToIndex(dragX) : leftIndex), left, labelBaseline);
        }
        if (rightFormatter != null) {
            drawLabel(canvas, rightFormatter.format(draggingThumb == 2 ? xToIndex(dragX) : rightIndex), right, labelBaseline);
        }
        if (showDesTip && desTip != null && desTip.length() > 0) {
            // The tip row starts 4 dp below the thumb's bottom edge and is centered on the right
            // thumb.
            float tipBaseline = y + thumbRadius + density * 4 - textPaint.getFontMetrics().top;
            drawLabel(canvas, new TickLabel(0, desTip), right, tipBaseline);
        }
    }

    private void drawLabel(Canvas canvas, TickLabel label, float x, float baseline) {
        if (label == null || label.label == null) {
            return;
        }
        float half = textPaint.measureText(label.label) / 2f;
        // The center is clamped so the whole text stays inside the padding when a thumb is near
        // either end.
        x = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
        canvas.drawText(label.label, x, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances are measured to the tick positions, not to dragX, because no drag is
                // active yet on a down event.
                float leftDistance = Math.abs(x - indexToX(leftIndex));
                float rightDistance = Math.abs(x - indexToX(rightIndex));
                if (leftIndex == rightIndex) {
                    // 两个滑块重合时按手指在哪一侧决定
                    draggingThumb = x < indexToX(leftIndex) || rightIndex == tickCount - 1 && leftIndex != 0 ? 1 : 2;
                } else {
                    // Equal distances pick the right thumb.
                    draggingThumb = leftDistance < rightDistance ? 1 : 2;
                }
                // Stops a scrolling parent from taking the gesture once a thumb is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the finger at once, so a tap on the track moves the
                // nearer thumb there.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingThumb != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingThumb != 0) {
                    // Applies the last position, then clears the drag so both thumbs redraw and
                    // report at their tick positions.
                    moveThumb(x);
                    draggingThumb = 0;
                    invalidate();
                    notifyOffsets();
                    if (listener != null) {
                        // Fires on every release, even when the indices did not change.
                        listener.onIndexChanged(leftIndex, rightIndex);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        // The thumbs cannot cross. The left thumb stays between the track start and the right
        // thumb's tick, and the right thumb between the left thumb's tick and the track end. Both
        // thumbs may share one tick.
        float min = draggingThumb == 1 ? barLeft() : indexToX(leftIndex);
        float max = draggingThumb == 1 ? indexToX(rightIndex) : barRight();
        dragX = Math.max(min, Math.min(max, x));
        int index = xToIndex(dragX);
        boolean changed;
        if (draggingThumb == 1) {
            changed = index != leftIndex;
            leftIndex = index;
        } else {
            changed = index != rightIndex;
            rightIndex = index;
        }
        invalidate();
        notifyOffsets();
        // onRangeChanged fires only when the tick changes, while offsets are reported on every
        // move.
        if (changed && listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex);
        }
    }
}
