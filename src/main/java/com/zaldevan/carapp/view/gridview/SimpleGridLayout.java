/*
 * Fills a GridLayout with one child per item of a BaseAdapter and paints divider lines over the
 * children. setAdapter fixes a per-column width, registers an observer and fires a change, so the
 * children are built at once and every later adapter change rebuilds them through refresh and asks
 * for a new layout. dispatchDraw lets the children draw first, then strokes horizontal lines at
 * the top of each row after the first and vertical lines at cell right edges, using paints set up
 * from XML attributes in the two-argument constructor. The observer is dropped when the view
 * leaves the window.
 */
package com.zaldevan.carapp.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;

import com.zaldevan.carapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个不太精细的简易GridLayout实现，其限制是：
 * 1. 每个视图占一格
 * 2. 默认按照列的均分来进行宽度设定
 */
public class SimpleGridLayout extends GridLayout {

    private int rowDividerWidth;
    private  int columnDividerWidth;
    private int dividerMargin;

    /**
     * Pixel width given to each child; stays 0 until setAdapter sees a positive column count.
     */
    private int columnWidth = 0;

    @Nullable
    private BaseAdapter adapter;
    private DataSetObserver observer;
    private final Paint columnLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleGridLayout(Context context) {
        super(context);
    }

    public SimpleGridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Values are read by index in the order of the SimpleGridLayout styleable array; widths
        // and margin default to 0, which turns the matching dividers off, and colors default to
        // the white resource. The array is recycled in finally even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.SimpleGridLayout);
        try {
            rowDividerWidth = (int) ta.getDimension(0, 0);
            int rowDividerColor = ta.getColor(1, getResources().getColor(R.color.white));
            columnDividerWidth = (int) ta.getDimension(2, 0);
            dividerMargin = (int) ta.getDimension(3, 0);
            int columnDividerColor = ta.getColor(4, getResources().getColor(R.color.white));

            rowLinePaint.setColor(rowDividerColor);
            rowLinePaint.setStrokeWidth(rowDividerWidth);
            rowLinePaint.setStyle(Paint.Style.STROKE);

            columnLinePaint.setStrokeWidth(columnDividerWidth);
            columnLinePaint.setStyle(Paint.Style.STROKE);
            columnLinePaint.setColor(columnDividerColor);
        } finally {
            ta.recycle();
        }
    }

    @SuppressWarnings("unused")
    public void setAdapter(@NonNull BaseAdapter baseAdapter) {
        int columnCount = getColumnCount();
        if (columnCount > 0) {
            // Uses the full screen width, not this view's measured width, minus this view's
            // horizontal padding; e.g. 1080 px, padding 20 + 20 and 3 columns gives 1040 / 3 = 346
            // px by integer division.
            columnWidth = (getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight()) / columnCount;
        }
        // Detaches from the previous adapter so its changes no longer rebuild this grid.
        if (adapter != null && observer != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refresh();
            }
        };
        adapter = baseAdapter;
        adapter.registerDataSetObserver(observer);
        // Fires the new observer immediately, so children are built now rather than on the
        // adapter's first change.
        adapter.notifyDataSetChanged();
    }

    private void refresh() {
        addAdapterViews();
        requestLayout();
    }

    /**
     * Rebuilds from scratch: every child is removed and getView gets a null convertView, so no
     * view is recycled; null results are skipped.
     */
    private void addAdapterViews() {
        if (adapter == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View childView = adapter.getView(i, null, this);
            if (childView != null) {
                ViewGroup.LayoutParams rawParams = childView.getLayoutParams();
                if (null == rawParams) {
                    rawParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Margins come out of the column so margin plus width fill it, e.g. a 346 px
                // column with 8 px margins on each side gives 330 px.
                if (rawParams instanceof ViewGroup.MarginLayoutParams) {
                    rawParams.width = columnWidth - ((MarginLayoutParams) rawParams).leftMargin - ((MarginLayoutParams) rawParams).rightMargin;
                } else {
                    rawParams.width = columnWidth;
                }
                addView(childView, rawParams);
            }
        }
    }

    /**
     * Releases the adapter's hold on this view's observer; after reattaching, setAdapter must run
     * again for updates to show.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null && observer != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
            observer = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the divider lines land on top of them.
        super.dispatchDraw(canvas);
        drawRowDividers(canvas);
        drawColumnDividers(canvas);
    }

    private void drawRowDividers(@NonNull Canvas canvas) {
        if (rowDividerWidth <= 0) {
            return;
        }
        int childCount = getChildCount();
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        List<View> dividerViews = new ArrayList<>();
        // Row i starts at child i * columnCount; the loop stops at the first row with no child,
        // e.g. 3 columns and 7 children give lines at the tops of children 3 and 6.
        for (int i = 1; i < rowCount; i++) {
            int nextRowFirstPosition = i * columnCount;
            if (nextRowFirstPosition >= childCount) {
                break;
            }
            dividerViews.add(getChildAt(nextRowFirstPosition));
        }

        for (View dividerView : dividerViews) {
            // Each line spans the full view width at that child's top edge.
            canvas.drawLine(0, dividerView.getTop(), getWidth(), dividerView.getTop(), rowLinePaint);
        }
    }

    private void drawColumnDividers(@NonNull Canvas canvas) {
        if (columnDividerWidth <= 0) {
            return;
        }
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int columnCount = getColumnCount();
        for (int i = 0; i < childCount; i++) {
            // Skips the last cell of each full row so no line sits at the grid's right edge; with
            // 3 columns, children 2, 5 and 8 get none.
            if ((i + 1) % columnCount == 0) {
                continue;
            }
            View childView = getChildAt(i);
            // The vertical line is shortened by dividerMargin at both top and bottom.
            canvas.drawLine(childView.getRight(), childView.getTop() + dividerMargin, childView.getRight(), childView.getBottom() - dividerMargin, columnLinePaint);
        }
    }
}
