/*
 * Draws a fixed grid of rows and columns inside the view's padding. Between cells it draws short
 * centred divider segments, and in each cell it draws either adapter content or adapter text. Taps
 * on a cell are reported to a listener. Sizes and styling come from XML attributes read once in
 * the constructor. onMeasure fixes the cell size and sets hasValidLayout, which onDraw, every
 * painter and hit-testing check first. GridTouchHandler tracks the pressed cell so drawCellFrame
 * can fill it with the selected colour, and fires a click when press and release land on the same
 * cell.
 */
package com.zaldevan.carapp.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldevan.carapp.R;

/**
 * 简单的网格View，按行列绘制分割线和每个item的文本
 */

public class SimpleGridView extends View {
    // 行数和列数
    private int columnNum;
    /**
     * itemCount is recomputed as columnNum times rowNum wherever the constructor or setRowNum sets
     * a count.
     */
    private int rowNum;
    // item的个数
    private int itemCount;
    // item的高度
    private int itemHeight;
    /**
     * Cell size in pixels, recalculated in onMeasure from the space inside the padding; it is zero
     * when there are no columns or no rows.
     */
    private int cellWidth;
    private int cellHeight;
    // 水平/垂直线段的粗细
    private int horizontalLineWidth;
    private int verticalLineWidth;
    // 水平/垂直线段和item边长的比例
    private float horizontalLineRatio;
    private float verticalLineRatio;

    // 文本字号
    private int textSize;
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Holds one of the ALIGN_ constants. Any other value gives centred text, because drawCell only
     * replaces the centred offset for left and right.
     */
    private int textAlign = ALIGN_CENTER;
    /**
     * Set only in onMeasure. Drawing and hit-testing do nothing until a measure has seen at least
     * one row and one column.
     */
    private boolean hasValidLayout = false;
    private boolean drawBorder = false;
    /**
     * Inset in pixels of each cell's frame from the cell edges, used only when drawBorder is set.
     */
    private int borderPadding = 0;
    private int textColor = Color.BLACK;
    private int outlineColor = Color.BLACK;
    /**
     * Shared by the frame lines and the cell fill, so its colour is set again before each use.
     */
    private Paint outlinePaint = new Paint();
    private int normalBackgroundColor = Color.TRANSPARENT;
    private int selectedBackgroundColor = Color.TRANSPARENT;
    /**
     * Zero or less means titles are never truncated.
     */
    private int maxTextLength = 0;
    @Nullable
    private GridAdapter adapter;

    private Paint textPaint;
    private Paint dividerPaint;

    @Nullable
    private OnItemClickListener itemClickListener;

    private GridTouchHandler touchHandler = new GridTouchHandler();

    public interface GridAdapter {
        /**
         * 自行绘制item，返回true时不再绘制item的标题
         */
        boolean drawItem(Canvas canvas, int position, int cellWidth, int cellHeight, Paint paint);

        /**
         * 获取item的标题
         */
        String getItemText(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SimpleGridView(Context context) {
        this(context, null);
    }

    public SimpleGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取属性
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleGridView);
        int attrCount = a.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case 1: {
                    columnNum = a.getInt(index, 0);
                    // Negative counts are clamped to zero, which later leaves hasValidLayout false
                    // and the grid blank.
                    if (columnNum < 0) {
                        columnNum = 0;
                    }
                    break;
                }
                case 2: {
                    rowNum = a.getInt(index, 0);
                    if (rowNum < 0) {
                        rowNum = 0;
                    }
                    break;
                }
                case 6: {
                    horizontalLineWidth = a.getDimensionPixelOffset(index, 0);
                    break;
                }
                case 4: {
                    verticalLineWidth = a.getDimensionPixelOffset(index, 0);
                    break;
                }
                case 7: {
                    horizontalLineRatio = a.getFloat(index, 0);
                    break;
                }
                case 5: {
                    verticalLineRatio = a.getFloat(index, 0);
                    break;
                }
                case 0: {
                    textSize = a.getDimensionPixelOffset(index, 0);
                    break;
                }
                case 8: {
                    itemHeight = a.getDimensionPixelSize(index, 0);
                    break;
                }
                case 3: {
                    maxTextLength = a.getInt(index, 0);
                    break;
                }
                case 9: {
                    textAlign = a.getInt(index, ALIGN_CENTER);
                    break;
                }
                case 10: {
                    drawBorder = a.getBoolean(index, false);
                    break;
                }
                case 11: {
                    borderPadding = a.getDimensionPixelSize(index, 0);
                    break;
                }
                case 14: {
                    textColor = a.getColor(index, Color.BLACK);
                    break;
                }
                case 12: {
                    outlineColor = a.getColor(index, Color.BLACK);
                    break;
                }
                case 13: {
                    normalBackgroundColor = a.getColor(index, Color.TRANSPARENT);
                    break;
                }
                case 15: {
                    selectedBackgroundColor = a.getColor(index, Color.TRANSPARENT);
                    break;
                }
                default:
                    break;
            }
        }
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        dividerPaint = new Paint();
        // The divider colour comes from a fixed resource, not from an attribute.
        dividerPaint.setColor(getResources().getColor(R.color.grey_divider_DDD));
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStrokeWidth(1);

        // Computed after the loop because the attributes may come in any order, so both counts are
        // only known at the end.
        itemCount = columnNum * rowNum;

        // Releases the TypedArray; it must not be read after this.
        a.recycle();
    }

    public void setAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        // Only redraws, since the grid's size does not depend on the adapter.
        invalidate();
    }

    public void setRowNum(int rowNum) {
        if (rowNum < 0 && rowNum == this.rowNum) {
            return;
        }
        this.rowNum = rowNum;
        itemCount = columnNum * rowNum;
        // A relayout is needed because the measured height and cellHeight both depend on rowNum.
        requestLayout();
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void refresh() {
        invalidate();
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Returns rows times columns, not a count taken from the adapter.
     */
    public int getItemNum() {
        return itemCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Height that fits every row at itemHeight plus vertical padding. For example, 3 rows of
        // 100 px with 10 px top and bottom padding gives 320.
        int itemsHeight = itemHeight * rowNum + getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it
        } else if (mode == MeasureSpec.AT_MOST) {
            // Use only as much space as we need (up to the size we were
            // given)
            height = Math.min(height, itemsHeight);
        } else {
            // With no limit from the parent, the content height is used as is.
            height = itemsHeight;
        }
        if (columnNum <= 0) {
            cellWidth = 0;
        } else {
            // Integer division can leave up to columnNum-1 pixels unused on the right. For
            // example, 1000 px over 3 columns gives 333 px cells and 1 spare pixel.
            cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columnNum;
        }
        if (rowNum <= 0) {
            cellHeight = 0;
        } else {
            // Derived from the final height, so a parent height smaller than itemsHeight shrinks
            // cells below itemHeight.
            cellHeight = (height - getPaddingBottom() - getPaddingTop()) / rowNum;
        }
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        hasValidLayout = columnNum > 0 && rowNum > 0;
    }

    private void drawRowDividers(Canvas canvas) {
        // Skipped when either the thickness or the length ratio is zero.
        if (horizontalLineWidth == 0 || horizontalLineRatio == 0 || !hasValidLayout) {
            return;
        }
        int cellWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnNum;
        int startX;
        int startY;
        dividerPaint.setStrokeWidth(horizontalLineWidth);
        // Lines go only between rows, so there are rowNum-1 of them, each split into one centred
        // segment per column. With ratio 0.8 and a 300 px cell, a segment is 240 px long and
        // starts 30 px in from the cell's left edge.
        for (int i = 1; i <= rowNum - 1; i++) {
            startY = cellHeight * i + getPaddingTop();
            for (int j = 1; j <= columnNum; j++) {
                startX = cellWidth * (j - 1) + getPaddingLeft();
                int lineWidth = (int) (cellWidth * horizontalLineRatio);
                canvas.drawLine(startX + (cellWidth - lineWidth) / 2,
                        startY,
                        startX + cellWidth - (cellWidth - lineWidth) / 2,
                        startY, dividerPaint);
            }
        }
    }

    private void drawColumnDividers(Canvas canvas) {
        if (verticalLineWidth == 0 || verticalLineRatio == 0 || !hasValidLayout) {
            return;
        }
        int cellWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnNum;
        int startY, endY, startX;
        dividerPaint.setStrokeWidth(verticalLineWidth);
        // Mirrors the row case: columnNum-1 vertical lines, each a centred segment
        // verticalLineRatio times cellHeight long in every row.
        for (int i = 1; i <= columnNum - 1; i++) {
            startX = cellWidth * i + getPaddingLeft();
            for (int j = 1; j <= rowNum; j++) {
                startY = cellHeight * (j - 1) + getPaddingTop();
                endY = startY + cellHeight;
                int lineHeight = (int) (cellHeight * verticalLineRatio);
                canvas.drawLine(startX,
                        startY + (cellHeight - lineHeight) / 2,
                        startX,
                        endY - (cellHeight - lineHeight) / 2, dividerPaint);
            }
        }
    }

    /**
     * Works in cell-local coordinates, since drawCells has already translated the canvas to the
     * cell's top-left corner. The four lines form a rectangle inset by borderPadding.
     */
    private void drawCellFrame(Canvas canvas, int index) {
        float leftx = borderPadding;
        float lefty = borderPadding;
        float topx = cellWidth - borderPadding;
        float topy = borderPadding;
        float bottomx = cellWidth - borderPadding;
        float bottomy = cellHeight - borderPadding;
        float rightx = borderPadding;
        float righty = cellHeight - borderPadding;
        outlinePaint.setColor(outlineColor);
        canvas.drawLine(leftx, lefty, topx, topy, outlinePaint);
        canvas.drawLine(topx, topy, bottomx, bottomy, outlinePaint);
        canvas.drawLine(bottomx, bottomy, rightx, righty, outlinePaint);
        canvas.drawLine(rightx, righty, leftx, lefty, outlinePaint);
        outlinePaint.setColor(index == touchHandler.pressedIndex ? selectedBackgroundColor : normalBackgroundColor);
        // The fill is inset one pixel so it does not cover the outline, and it uses the selected
        // colour only for the cell under pressedIndex.
        canvas.drawRect(leftx + 1, lefty + 1, bottomx - 1, bottomy - 1, outlinePaint);
    }

    private void drawCell(Canvas canvas, int index, Paint paint) {
        if (adapter == null) {
            return;
        }
        if (drawBorder) {
            drawCellFrame(canvas, index);
        }
        // A true return means the adapter drew the cell itself, so no title is drawn; the frame is
        // already underneath.
        if (adapter.drawItem(canvas, index, cellWidth, cellHeight, paint)) {
            return;
        }
        String txt = adapter.getItemText(index);
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        if (maxTextLength > 0 && txt.length() > maxTextLength) {
            // For example, with maxTextLength 4 a six-character title keeps its first four
            // characters.
            txt = txt.substring(0, maxTextLength);
        }
        // Centred by default: in a cell 200 px wide, text measuring 80 px starts at x 60.
        float dx = (cellWidth - paint.measureText(txt)) / 2;
        if (textAlign == ALIGN_LEFT) {
            dx = 0;
        } else if (textAlign == ALIGN_RIGHT) {
            dx = cellWidth - paint.measureText(txt);
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text box vertically. top is negative, so cellHeight - bottom + top is the
        // free space; halving it and subtracting top gives the baseline. For example, cellHeight
        // 100, top -30 and bottom 8 give (100-8-30)/2+30 = 61.
        float dy = (cellHeight - fontMetrics.bottom + fontMetrics.top) /
                2 - fontMetrics.top;
        canvas.drawText(txt, dx, dy, textPaint);
    }

    private void drawCells(Canvas canvas) {
        if (adapter == null || !hasValidLayout) {
            return;
        }
        // One Paint per draw pass, with black text at textSize, is handed to every cell for
        // measuring and to the adapter.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        for (int row = 0; row < rowNum; row++) {
            for (int column = 0; column < columnNum; column++) {
                // Each cell is clipped and translated so the adapter and drawCell work in
                // cell-local coordinates; restoreToCount undoes both before the next cell.
                int save = canvas.save();
                int left = cellWidth * column + getPaddingLeft();
                int top = cellHeight * row + getPaddingTop();
                int right = left + cellWidth;
                int bottom = top + cellHeight;
                canvas.clipRect(left, top, right, bottom);
                canvas.translate(left, top);
                // The index is row-major: in a 4-column grid, row 1 column 2 is item 6.
                drawCell(canvas, row * columnNum + column, paint);
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasValidLayout) {
            return;
        }
        // Dividers are drawn first, so cell frames and fills paint over them.
        drawRowDividers(canvas);
        drawColumnDividers(canvas);
        drawCells(canvas);
    }

    /**
     * Maps a point to a row-major item index. It returns -1 when the layout is invalid or the
     * point lies in the padding.
     */
    private int pointToIndex(float x, float y) {
        if (!hasValidLayout) {
            return -1;
        }
        Rect r = new Rect(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom());
        if (!r.contains((int) x, (int) y)) {
            return -1;
        }
        int column = (int) (x - getPaddingLeft()) / cellWidth;
        int row = (int) (y - getPaddingTop()) / cellHeight;
        int index = row * columnNum + column;
        // Catches the leftover strip from integer division. For example, 1000 px over 3 columns
        // gives x 999 / 333 = column 3, which is rejected; a row past the end fails the itemCount
        // test.
        if (index < 0 || index >= itemCount || column >= columnNum) {
            return -1;
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the grid acts as a plain View and shows no pressed state.
        if (itemClickListener == null) {
            return super.onTouchEvent(event);
        }
        return touchHandler.handleTouch(event);
    }

    private class GridTouchHandler {
        public static final int NO_POSITION = -1;
        /**
         * pressedIndex is the cell currently drawn as pressed and follows the finger; downIndex
         * remembers the cell hit by ACTION_DOWN.
         */
        public int pressedIndex = NO_POSITION;
        int downIndex = -1;

        /**
         * 处理触摸事件，返回值作为onTouchEvent的结果
         */
        public boolean handleTouch(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downIndex = pointToIndex(ev.getX(), ev.getY());
                    // Returning false on a down outside every cell declines the gesture, so its
                    // later events are not delivered to this view.
                    if (downIndex != NO_POSITION) {
                        pressedIndex = downIndex;
                        invalidate();
                    } else {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int moveIndex = pointToIndex(ev.getX(), ev.getY());
                    if (pressedIndex != moveIndex) {
                        pressedIndex = moveIndex;
                        invalidate();
                    }
                    // A move over a cell returns false. A move outside every cell clears the
                    // pressed state and returns true.
                    if (moveIndex != NO_POSITION) {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Cancel clears downIndex, then falls through to default, which clears the
                    // pressed state.
                    downIndex = -1;
                }
                default: {
                    if (pressedIndex != NO_POSITION) {
                        pressedIndex = NO_POSITION;
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int upIndex = pointToIndex(ev.getX(), ev.getY());
                    // Only the down and up cells are compared, so sliding off a cell and back
                    // before release still counts as a click.
                    if (upIndex == downIndex && upIndex != NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick(upIndex);
                    }
                    if (pressedIndex != NO_POSITION) {
                        pressedIndex = NO_POSITION;
                        invalidate();
                    }
                    downIndex = -1;
                    break;
                }
            }
            return true;
        }
    }
}
