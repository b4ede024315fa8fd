/*
 * Draws a single row of equal-width filter tabs, each with a label, a down arrow, vertical
 * dividers between tabs and a grey line along the bottom, and reports taps on a tab. setAdapter
 * and refresh copy the adapter's entries into HeaderItem objects and pick a font size for each
 * label. They then mark the layout dirty, so the next onDraw runs layoutItems once before drawItem
 * paints every tab. Touch events are mapped to a tab index by getPositionAt and kept in
 * pressedIndex until ACTION_UP fires the listener. setItemActivated and clearSelection change
 * selectedIndex, which switches a tab to the red colour, red arrow and underline.
 */
package com.zaldevan.carapp.carlistpage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页筛选头组件
 */
public class CarListFilterHeaderContainer extends View {
    /**
     * 未选中时的文字颜色
     */
    private int textColor;

    /**
     * 按下时的背景颜色
     */
    private int pressedColor;

    /**
     * 底部分割线的颜色--灰色
     */
    private int dividerColor;

    /**
     * 头标签被选中时的颜色（目前是红色）
     */
    private int selectedColor = -65536;

    /**
     * 不超过两个字的文本字号--14sp
     */
    private int titleTextSize;

    /**
     * 三个字的文本字号
     */
    private int mediumTextSize;

    /**
     * 超过三个字的文本字号
     */
    private int smallTextSize;

    private Adapter adapter;
    /**
     * Both bitmaps are decoded once in the constructor, and layoutItems sizes and places the arrow
     * from arrowSelected's dimensions for both states.
     */
    private Bitmap arrowNormal;
    private Bitmap arrowSelected;
    /**
     * Layout is computed lazily: onDraw recomputes item positions only while this flag is set, and
     * setAdapter, refresh and size changes set it.
     */
    private boolean dirty = true;
    /**
     * Gap in pixels between neighbouring tabs; layoutItems subtracts it count - 1 times before
     * splitting the remaining width.
     */
    private int itemSpacing;
    private int dividerHeight;
    private int iconMargin;
    private static final int VALUE_TWO = 2;
    private static final int VALUE_THREE = 3;
    private static final int VALUE_FOUR = 4;
    /**
     * Marks "no tab" for both pressedIndex and selectedIndex, and is what getPositionAt returns
     * when a touch misses every tab.
     */
    private static final int NO_POSITION = -1;

    /**
     * Shared by text, pressed background, selection underline and bottom line, so its colour, text
     * size and stroke width are set again before each of those uses.
     */
    private Paint textPaint = new Paint();
    /**
     * Used only for the vertical dividers; its text size is set in the constructor just to measure
     * textHeight.
     */
    private Paint dividerPaint;
    /**
     * Height of a line at titleTextSize (descent minus ascent); it gives the divider length and
     * centres the dividers vertically.
     */
    private float textHeight;
    /**
     * 监听排序筛选点击的监听
     */
    public static interface OnItemClickListener {
        /**
         * position is an index from getPositionAt, from 0 to getCount() - 1.
         */
        public void onItemClick(int position);
    }

    @Nullable
    private OnItemClickListener onItemClickListener;

    /**
     * 设置监听器的
     *
     * @param listener 点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 筛选头的数据适配器
     */
    public static interface Adapter {
        int getCount();

        /**
         * updateItems reads the label of the returned object directly, so each position below
         * getCount() must yield a non-null item.
         */
        FilterHeaderController.HeaderItem getItem(int position);
    }

    /**
     * HeaderItem基础属性
     */
    public static class HeaderItem {
        /**
         * Filled in by layoutItems in coordinates relative to the padded content area, because
         * onDraw translates the canvas by the left and top padding.
         */
        public Rect bounds = new Rect();
        public FilterHeaderController.HeaderItem data;
        public int textX;
        public int textY;
        public int arrowX;
        public int arrowY;
        public int textSize;
    }

    @NonNull
    private List<HeaderItem> items = new ArrayList<HeaderItem>();
    /**
     * 当前哪个选中了
     */
    private int selectedIndex = NO_POSITION;
    /**
     * Set on ACTION_DOWN and cleared on up, cancel or moving off the tab; drawItem shows the
     * pressed background only while that tab is not also selected.
     */
    private int pressedIndex = NO_POSITION;

    public CarListFilterHeaderContainer(Context context) {
        this(context, null);
    }

    public CarListFilterHeaderContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarListFilterHeaderContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        pressedColor = resources.getColor(R.color.white);
        dividerColor = resources.getColor(R.color.grey_divider_DDD);

        selectedColor = resources.getColor(R.color.icon_fd521d);

        textColor = resources.getColor(R.color.black_72);

        titleTextSize = resources.getDimensionPixelSize(R.dimen.tv_14_sp);

        mediumTextSize = resources.getDimensionPixelSize(R.dimen.tv_13_sp);

        smallTextSize = resources.getDimensionPixelSize(R.dimen.tv_13_sp);

        arrowSelected = BitmapFactory.decodeResource(
                resources, R.drawable.down_red_24);
        arrowNormal = BitmapFactory.decodeResource(
                resources, R.drawable.down_72_24);

        itemSpacing = resources.getDimensionPixelOffset(R.dimen.list_filter_header_interval);
        iconMargin = resources.getDimensionPixelOffset(R.dimen.list_filter_header_title_icon_distance);

        dividerHeight = resources.getDimensionPixelOffset(R.dimen.common_divider_1dp);

        // The divider paint briefly gets the title text size only so that its font metrics can
        // give textHeight.
        dividerPaint = new Paint();
        dividerPaint.setTextSize(titleTextSize);
        Paint.FontMetrics fontMetrics = dividerPaint.getFontMetrics();
        textHeight = (fontMetrics.descent - fontMetrics.ascent);
        dividerPaint.setColor(resources.getColor(R.color.grey_divider_DDD));

        textPaint.setAntiAlias(true);
    }

    public void setAdapter(Adapter adapter) {
        // Passing the same adapter again does nothing; refresh() is the way to reload the current
        // adapter's data.
        if (adapter != this.adapter) {
            this.adapter = adapter;
            // Selection is reset because an index from the previous adapter could point at an
            // unrelated entry.
            selectedIndex = NO_POSITION;
            if (adapter != null) {
                updateItems();
            } else {
                items.clear();
            }
            dirty = true;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item positions depend on the measured width and height, so any size change forces
        // layoutItems on the next draw.
        dirty = true;
    }

    /**
     * 刷新
     */
    public void refresh() {
        if (adapter != null) {
            updateItems();
            dirty = true;
            invalidate();
        }
    }

    /**
     * 根据文本长度获取字号
     *
     * @param label 文本
     * @return 字号
     */
    private int getTextSize(@Nullable String label) {
        // Null or empty text, or up to two characters, gets titleTextSize; three characters get
        // mediumTextSize; four or more get smallTextSize. For example, a four-character label
        // takes smallTextSize.
        if (!TextUtils.isEmpty(label)) {
            int wordNumber = label.length();
            if (wordNumber > VALUE_THREE) {
                return smallTextSize;
            }
            if (wordNumber > VALUE_TWO) {
                return mediumTextSize;
            }
        }
        return titleTextSize;
    }

    /**
     * 更新下拉筛选栏里的数据
     */
    private void updateItems() {
        items.clear();

        // A null label is replaced with "" on the adapter's own object, so drawText and
        // measureText never get null.
        for (int i = 0; i < adapter.getCount(); ++i) {
            HeaderItem item = new HeaderItem();
            item.data = adapter.getItem(i);
            if (item.data.label == null) {
                item.data.label = "";
            }
            item.textSize = getTextSize(item.data.label);
            items.add(item);
        }
    }

    /**
     * 测量各个组件的位置
     */
    private void layoutItems() {
        // Bails out without touching positions when there is no adapter or it is empty, and the
        // items keep their previous coordinates.
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }

        // 当前容器的宽度
        int containerWidth = getMeasuredWidth();
        // 容器的高度
        int h = getMeasuredHeight();

        // 每个item的宽度
        int avgWidth = (containerWidth - getPaddingLeft() - getPaddingRight()
                - (count - 1) * itemSpacing) / count;
        // 每个item的X坐标
        int offsetX = 0;
        // 遍历每个item，依次进行测量
        for (int i = 0; i < items.size(); ++i) {
            HeaderItem item = items.get(i);
            textPaint.setTextSize(item.textSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            item.bounds.set(offsetX, 0, offsetX + avgWidth, h);

            // Total width of the label plus margin plus arrow; the whole block is centred within
            // the tab.
            float itemTextLength = iconMargin + arrowSelected.getWidth()
                    + textPaint.measureText(item.data.label);

            // With avgWidth 300, a block width of 100 and offsetX 0, the text starts at 100 and
            // the arrow at 200 minus its width, so the arrow's right edge sits on the block's
            // right edge at 200.
            item.textX = (int) (avgWidth - itemTextLength) / 2 + offsetX;
            item.arrowX = (int) (itemTextLength + avgWidth) / 2 + offsetX
                    - arrowSelected.getWidth();

            // fontMetrics.top is negative, so this baseline puts the midpoint between the text's
            // top and bottom metrics at half of h.
            item.textY = (int) (h - fontMetrics.bottom - fontMetrics.top) / 2;
            item.arrowY = (h - arrowSelected.getHeight()) / 2;

            // Advances past this tab and the spacing after it, so tab i starts at i * (avgWidth +
            // itemSpacing).
            offsetX += itemSpacing + avgWidth;
        }
    }

    /**
     * 绘制各个筛选项、分隔线以及底部分割线
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int itemSize = adapter.getCount();

        if (itemSize <= 0) {
            return;
        }

        // The dirty flag is cleared before layoutItems, so the positions are computed once per
        // data or size change rather than on every frame.
        if (this.dirty) {
            this.dirty = false;
            layoutItems();
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // 默认的top
        float fontOffset = (float) (getMeasuredHeight() - getPaddingBottom()
                - getPaddingTop() - textHeight) / 2.0f;
        // 平均宽度
        float fontAvgWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight())
                / itemSize;
        // Dividers are placed at multiples of the content width divided by the number of tabs,
        // with none after the last tab. For example, a width of 1080 with no padding and 4 tabs
        // puts them at 270, 540 and 810, each textHeight tall and starting at fontOffset.
        for (int i = 0; i < itemSize; ++i) {
            drawItem(canvas, i);
            if (i < itemSize - 1) {
                drawDivider(canvas, (i + 1) * fontAvgWidth, fontOffset);
            }
        }
        canvas.restore();

        // Drawn after restore, so the one-pixel bottom line uses untranslated coordinates and
        // spans the full view width, padding included.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        textPaint.setColor(dividerColor);
        textPaint.setStrokeWidth(1);
        canvas.drawLine(0, h - 1, w, h - 1, textPaint);
    }

    /**
     * Draws a vertical line of length textHeight starting at (startX, startY).
     */
    private void drawDivider(Canvas canvas, float startX, float startY) {
        canvas.drawLine(startX, startY, startX, startY + textHeight, dividerPaint);
    }

    /**
     * 拿到每个item的位置去画出相应的内容
     *
     * @param canvas 画布
     * @param index  item的位置
     */
    private void drawItem(Canvas canvas, int index) {
        // onDraw loops over the adapter's current count, which can exceed the copied items if the
        // adapter changed without refresh(), so out-of-range indices are skipped.
        if (index < 0 || index > items.size() - 1) {
            return;
        }

        HeaderItem item = items.get(index);

        boolean isPressed = (index == pressedIndex);
        boolean selected = (index == selectedIndex);

        Rect bounds = item.bounds;

        // The original paint colour is saved and restored so that the background fill does not
        // leak into the text colour set below.
        if (isPressed && !selected) {
            int backup = textPaint.getColor();
            textPaint.setColor(pressedColor);
            canvas.drawRect(bounds, textPaint);
            textPaint.setColor(backup);
        }

        // The underline is a stroke dividerHeight thick, centred on a line dividerHeight above the
        // bottom edge of the tab.
        if (selected) {
            textPaint.setColor(selectedColor);
            textPaint.setStrokeWidth(dividerHeight);
            canvas.drawLine(bounds.left, bounds.bottom - dividerHeight, bounds.right, bounds.bottom - dividerHeight, textPaint);
        }

        textPaint.setColor(selected ? selectedColor : textColor);
        textPaint.setTextSize(item.textSize);

        canvas.drawText(item.data.label, item.textX, item.textY, textPaint);
        canvas.drawBitmap(selected ? arrowSelected : arrowNormal, item.arrowX, item
                .arrowY, textPaint);
    }

    /**
     * 触摸监听事件
     * 监听触摸事件，根据不同的事件处理逻辑
     * event.getAction()
     * <ul>
     * <li>
     * <code>ACTION_DOWN</code> 记录按下的item并刷新
     * </li>
     * <li>
     * <code>ACTION_MOVE</code> 如果仍在按下的item上，则继续等待。
     * 如果已经移出按下的item，则清除按下状态
     * </li>
     * <li>
     * <code>ACTION_UP</code> 如果当前item处于按下状态，则发出点击事件
     * </li>
     * <li>
     * 其他事件 清除按下状态
     * </li>
     * </ul>
     *
     * @param event 触摸事件
     * @return 是否继续接收后续事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN only when a tab was hit keeps later events of the gesture
        // coming; a touch outside every tab is not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = getPositionAt(event.getX(), event.getY());
                if (pressedIndex != NO_POSITION) {
                    invalidate();
                    return true;
                }
                break;
            // ACTION_UP falls through into default, so after any click notification the press is
            // cleared and the view redraws; cancel and other actions take the same default path.
            case MotionEvent.ACTION_UP:
                // 如果当前有按下的item且listener不为空，则触发通知
                if (pressedIndex != NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(pressedIndex);
                }
                // 继续执行清除逻辑
            default:
                invalidate();
                // 因为触摸已经结束，所以清除等待状态
                pressedIndex = NO_POSITION;
                break;
            // While the finger stays on the pressed tab, or nothing is pressed, the event is
            // consumed. Moving onto another tab or outside drops the press, so a later ACTION_UP
            // fires no click.
            case MotionEvent.ACTION_MOVE: {
                int position = getPositionAt(event.getX(), event.getY());
                if ((pressedIndex != NO_POSITION) && (pressedIndex != position)) {
                    // 触摸位置改变，清除等待状态，清除pressed效果
                    pressedIndex = NO_POSITION;
                    invalidate();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 根据坐标，获取item的位置
     *
     * @param x 触摸坐标x
     * @param y 触摸坐标y
     * @return item的位置
     */
    private int getPositionAt(float x, float y) {
        // 没有设置adapter的情况下，直接返回NO_POSITION
        if (adapter == null || adapter.getCount() == 0) {
            return NO_POSITION;
        }

        // 容器左边距
        int leftEdge = getPaddingLeft();
        // 容器右边距
        int rightEdge = getPaddingRight();
        // 容器宽度
        int width = getWidth();
        // Touches on or beyond the padding edges count as outside every tab.
        if (x <= leftEdge || x >= width - rightEdge) {
            // 如果当前的touch事件发生在边界上，同样报NO_POSITION
            return NO_POSITION;
        }
        // item的平均宽度
        int avg = (width - leftEdge - rightEdge) / adapter.getCount();
        // item所在位置
        int pos = (int) (x - leftEdge) / avg;
        // The width is split evenly with integer division: 1080 pixels with no padding and 4 tabs
        // gives 270, so x = 600 maps to tab 2. With 1000 pixels and 3 tabs the width is 333, and x
        // = 999 gives 3, which the min clamps to the last tab, 2.
        return Math.min(pos, adapter.getCount() - 1);
    }

    /**
     * 设置选中/不选中
     *
     * @param position 要设置选中的item
     */
    public void setItemActivated(int position) {
        // Negative or out-of-range positions are ignored. Calling it with the tab that is already
        // selected deselects it, so repeated calls toggle.
        if (adapter == null || position < 0) {
            return;
        }
        int total = adapter.getCount();
        if (total == 0 || position > total - 1) {
            return;
        }
        if (this.selectedIndex != position) {
            selectedIndex = position;
        } else {
            selectedIndex = NO_POSITION;
        }
        invalidate();
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // Unlike setItemActivated, this clears any selection unconditionally.
        selectedIndex = NO_POSITION;
        invalidate();
    }
}
