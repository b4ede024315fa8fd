/*
 * A vertical LinearLayout that must be inflated with exactly three children, in order: a start
 * label, a RangeBar and an end label. It relays the RangeBar's listener events to its own
 * OnRangeChangeListener. The start label follows each reported offset through translationX. The
 * end label is drawn shifted to a fraction of the bar's width set by setLabelTickIndex. Both
 * labels are clamped so they stay within bounds. Until inflation finishes, rangeBar is null, so
 * every setter that reaches it does nothing and getTickCount returns 0.
 */
package com.zaldevan.carapp.view.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical composite control made of a start label, a RangeBar and an end label.
 */
public class CompositeRangeBar extends LinearLayout {
    /**
     * This count is enforced in onFinishInflate.
     */
    private static final int CHILD_COUNT = 3;

    @Nullable
    private RangeBar rangeBar;
    @Nullable
    private View startLabel;
    @Nullable
    private View endLabel;

    /**
     * This is the fraction labelTickIndex / tick count. onLayout reads it to place the end label.
     */
    private float labelPosition;
    private int labelTickIndex;
    @Nullable
    private OnRangeChangeListener listener;

    /**
     * This offset is computed in onLayout and applied in drawChild as a canvas translation. It
     * affects drawing only, so touch handling still uses the label's laid-out position.
     */
    private float endLabelOffset;

    public CompositeRangeBar(Context context) {
        this(context, null);
    }

    public CompositeRangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositeRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.LEFT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view is inflated from XML, so an instance built in
        // code keeps null children.
        if (getChildCount() != CHILD_COUNT) {
            throw new IllegalStateException("CompositeRangeBar should has 3 elements!");
        }
        startLabel = getChildAt(0);
        // If the middle child is not a RangeBar, this cast throws a ClassCastException.
        rangeBar = (RangeBar) getChildAt(1);
        endLabel = getChildAt(2);

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(RangeBar rangeBar, int oldIndex, int newIndex) {
                if (listener != null) {
                    listener.onRangeChanged(CompositeRangeBar.this, oldIndex, newIndex);
                }
            }

            @Override
            public void onOffsetChanged(float rate, float offset) {
                // The label is moved before the listener is told, so the listener sees the updated
                // position.
                updateStartLabel(rate, offset);

                if (listener != null) {
                    listener.onOffsetChanged(rate, offset);
                }
            }

            @Override
            public void onIndexChanged(int index, int height) {
                if (listener != null) {
                    listener.onIndexChanged(index, height);
                }
            }
        });
    }

    protected void updateStartLabel(float rate, float offset) {
        if (startLabel != null) {
            float labelWidth = startLabel.getWidth();
            float rangeBarWidth = this.getWidth();

            // This centers the label on the offset, then clamps it to this layout's width. For
            // example, with offset 30 and a label 100 wide, -20 clamps to 0; with offset 500, the
            // same label and a width of 520, 450 clamps to 420.
            float tranX = offset - labelWidth / 2.0f;

            if (tranX < 0) {
                tranX = 0;
            } else if (tranX + labelWidth > rangeBarWidth) {
                tranX = rangeBarWidth - labelWidth;
            }

            startLabel.setTranslationX(tranX);
        }
    }

    /**
     * Set the range listener.
     */
    public void setListener(@Nullable OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set the position for bottom label.
     */
    public void setLabelTickIndex(int tickIndex) {
        if (rangeBar != null) {
            rangeBar.setLabelTickIndex(tickIndex);
            labelTickIndex = tickIndex;
            // Tick index 3 with 10 ticks gives 0.3. A tick count of 0 makes the float division
            // give infinity or NaN instead of throwing.
            labelPosition = (float) labelTickIndex / (float) rangeBar.getTickCount();
            // endLabelOffset is recomputed only in onLayout. A redraw alone reuses the last offset
            // until the next layout pass.
            invalidate();
        }
    }

    /**
     * Set the range.
     */
    public void setRange(int leftIndex, int rightIndex) {
        if (rangeBar != null) {
            rangeBar.setThumbIndices(leftIndex, rightIndex);
        }
    }

    public int getTickCount() {
        return rangeBar == null ? 0 : rangeBar.getTickCount();
    }

    public void setTickCount(int tickCount) {
        if (rangeBar != null) {
            rangeBar.setTickCount(tickCount);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (rangeBar != null && endLabel != null) {
            float rangeBarWidth = rangeBar.getWidth();
            float labelWidth = endLabel.getWidth();

            // The offset centers the label at its fraction of the bar and clamps it to the bar's
            // width. With fraction 0.3, bar width 600 and label width 80, 180 - 40 gives 140.
            endLabelOffset = labelPosition * rangeBarWidth - labelWidth / 2.0f;
            if (endLabelOffset < 0) {
                endLabelOffset = 0;
            } else if (endLabelOffset + labelWidth > rangeBarWidth) {
                endLabelOffset = rangeBarWidth - labelWidth;
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;
        if (child == endLabel) {
            // Saving and restoring keeps the translation from reaching the other children.
            canvas.save();
            canvas.translate(endLabelOffset, 0);
            more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        } else {
            more = super.drawChild(canvas, child, drawingTime);
        }
        return more;
    }

    /**
     * Every callback receives the RangeBar's values unchanged, and onRangeChanged also passes this
     * composite as the source.
     */
    public static interface OnRangeChangeListener {
        public void onRangeChanged(CompositeRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        public void onIndexChanged(int leftThumbIndex, int rightThumbIndex);

        public void onOffsetChanged(float leftX, float rightX);
    }
}
