/*
 * Lays children out left to right and starts a new line when the next child would pass the inner
 * width. Children come from addView or from a BaseAdapter whose changes trigger refresh. onMeasure
 * and onLayout walk the visible children with the same wrapping rule, using measured size plus
 * margins, so the two must stay in step. In collapsible mode only the first line is kept:
 * onMeasure reports one line's height and onLayout gives the remaining children zero-size bounds.
 * The collapsed state is posted to the listener from onMeasure, and only when it changes.
 */
package com.zaldevan.carapp.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;

/**
 * 自动换行的容器: 子 view 从左到右排列, 一行放不下时换到下一行。
 * 子 view 可以直接添加, 也可以来自 adapter(refresh 时重建)。
 * 可折叠时只显示第一行, 并在行尾预留 collapseReservedWidth 的宽度(放展开按钮), 是否有被折叠的子 view 通过 CollapseListener 通知。
 */
public class AutoFeedLineViewGroup extends ViewGroup {

    public interface CollapseListener {
        void onCollapse(boolean collapsed);
    }

    private BaseAdapter adapter;
    /**
     * Any notifyDataSetChanged on the adapter rebuilds the children.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean collapsible;
    private int collapseReservedWidth;
    private CollapseListener collapseListener;
    /**
     * The last state sent to the listener; null means nothing has been sent yet, so the next
     * measure always reports.
     */
    private Boolean lastCollapsed;

    public AutoFeedLineViewGroup(Context context) {
        this(context, null);
    }

    public AutoFeedLineViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFeedLineViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFeedLineViewGroup);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.AutoFeedLineViewGroup_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.AutoFeedLineViewGroup_verticalSpacing, 0);
        collapsible = a.getBoolean(R.styleable.AutoFeedLineViewGroup_collapsible, false);
        a.recycle();
    }

    /**
     * Unregisters from the old adapter first, so its later changes no longer refresh this view.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * 按 adapter 的内容重建子 view, 尽量复用已有的子 view
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passes the child at the same position as convertView so the adapter can reuse it.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            // A different view replaces the old one at position i, so the other children keep
            // their order.
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i);
            }
        }
        // Drops children left over from a longer list, e.g. 5 children and 3 items removes the
        // last 2.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setCollapseReservedWidth(int width) {
        this.collapseReservedWidth = width;
    }

    public void setCollapseListener(CollapseListener listener) {
        this.collapseListener = listener;
        // Clears the remembered state so the new listener hears the current state on the next
        // measure.
        lastCollapsed = null;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only margin params are accepted, because measuring and layout cast every child's params
        // to MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        int lines = 0;
        boolean collapsed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child on a line needs no spacing before it.
            int needed = lineWidth == 0 ? childWidth : lineWidth + horizontalSpacing + childWidth;
            // Wraps only when the line already holds a child, so a child wider than maxWidth still
            // gets a line of its own. Example: maxWidth 100, spacing 10, widths 40, 40, 30 give
            // 40, then 90, then 130 > 100, so 30 starts line two.
            if (lineWidth > 0 && needed > maxWidth) {
                if (collapsible) {
                    collapsed = true;
                    // Collapsible mode stops at the first overflow, keeping only the first line's
                    // width and height.
                    break;
                }
                // verticalSpacing goes only between lines, never above the first.
                totalHeight += lineHeight + (lines > 0 ? verticalSpacing : 0);
                lines++;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        if (collapsible && collapsed && collapseReservedWidth > 0) {
            // Room for the expand control is added only when something was cut off, and never
            // beyond maxWidth.
            lineWidth = Math.min(maxWidth, lineWidth + collapseReservedWidth);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        // The last line is still open after the loop and is added here; with no visible children
        // the height stays 0.
        if (lineWidth > 0) {
            totalHeight += lineHeight + (lines > 0 ? verticalSpacing : 0);
        }
        // EXACTLY uses the parent's width; otherwise the widest line plus padding is used, capped
        // at the spec size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // The callback is posted rather than called inside the measure pass. It is sent only on a
        // change, so repeated measures do not repeat it.
        if (collapseListener != null && (lastCollapsed == null || lastCollapsed != collapsed)) {
            lastCollapsed = collapsed;
            final boolean notify = collapsed;
            post(new Runnable() {
                @Override
                public void run() {
                    if (collapseListener != null) {
                        collapseListener.onCollapse(notify);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        // Reserves the expand control's width only when the children do not fit on one line.
        int reserved = collapsible && !fitsInOneLine(maxRight - getPaddingLeft()) ? collapseReservedWidth : 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean hideRest = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same wrap test as in onMeasure: a child that starts a line is never wrapped.
            if (!hideRest && x > getPaddingLeft() && x + childWidth > maxRight) {
                if (collapsible) {
                    hideRest = true;
                } else {
                    x = getPaddingLeft();
                    y += lineHeight + verticalSpacing;
                    lineHeight = 0;
                }
            }
            // Once set, hideRest stays true, so every later child is hidden as well.
            if (hideRest) {
                // 折叠时不显示的子 view 放到可见区域外
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Hides a child that would run into the reserved area, except the first child on the
            // line and the last child overall.
            if (collapsible && reserved > 0 && i < getChildCount() - 1
                    && x + childWidth > maxRight - reserved && x > getPaddingLeft()) {
                hideRest = true;
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            // Spacing is added after each placed child, matching the measure step that adds it
            // before the next one.
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Repeats onMeasure's single-line width check on measured sizes; returns true when all visible
     * children fit within maxWidth.
     */
    private boolean fitsInOneLine(int maxWidth) {
        int lineWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int needed = lineWidth == 0 ? childWidth : lineWidth + horizontalSpacing + childWidth;
            if (lineWidth > 0 && needed > maxWidth) {
                return false;
            }
            lineWidth = needed;
        }
        return true;
    }
}
