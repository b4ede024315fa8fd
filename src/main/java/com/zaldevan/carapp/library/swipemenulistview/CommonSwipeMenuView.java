/*
 * Menu container that can be placed directly in a layout and remembers which list row it belongs
 * to; SwipeMenuLayout hands it the row back-reference when wrapping and the adapter position each
 * time the row is bound.
 */
package com.zaldevan.carapp.library.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 侧滑菜单视图的基类, 可以直接在布局中使用; 记录所属行的位置和所在的 SwipeMenuLayout
 */
public class CommonSwipeMenuView extends LinearLayout {

    /**
     * Adapter position of the owning row, refreshed by SwipeMenuLayout.setPosition on every bind.
     */
    private int position;
    private SwipeMenuLayout layout;

    public CommonSwipeMenuView(Context context) {
        super(context);
    }

    public CommonSwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLayout(SwipeMenuLayout layout) {
        this.layout = layout;
    }
}
