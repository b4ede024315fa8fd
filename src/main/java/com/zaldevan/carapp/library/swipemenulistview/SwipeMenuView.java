/*
 * Builds the row of menu buttons for a swiped list item, with one vertical container per
 * SwipeMenuItem, and turns a tap on a container into a callback that carries the item's index. The
 * constructor builds every child at once from menu.getMenuItems(). The position and the enclosing
 * SwipeMenuLayout are injected afterwards through setPosition and setLayout. A tap is reported
 * only while that layout is open, so setLayout has to run before taps can be delivered.
 */
package com.zaldevan.carapp.library.swipemenulistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends CommonSwipeMenuView implements View.OnClickListener {

    private SwipeMenuListView listView;
    private SwipeMenu menu;
    private OnSwipeItemClickListener onItemClickListener;
    private SwipeMenuLayout menuLayout;
    private int position;

    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        // The running id becomes each container's view id, so ids are the 0-based item indexes
        // that onClick later reports: the first item gets 0, the second 1.
        int id = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            addMenuItem(item, id);
            id++;
        }
    }

    private void addMenuItem(SwipeMenuItem item, int id) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        // The width comes from the item, and the height fills the menu's height.
        parent.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        parent.setBackgroundDrawable(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);

        // An item with no icon and an empty title still gets a container, which shows only its
        // background.
        if (item.getIcon() != null) {
            parent.addView(createIconView(item));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitleView(item));
        }
    }

    private ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    private TextView createTitleView(SwipeMenuItem item) {
        TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(item.getTitleSize());
        tv.setTextColor(item.getTitleColor());
        return tv;
    }

    @Override
    public void onClick(View v) {
        // The listener is checked first, so with no listener menuLayout is never read. With a
        // listener, menuLayout must already be set, and taps while the menu is not open are
        // dropped.
        if (onItemClickListener != null && menuLayout.isOpen()) {
            // v.getId() is the index assigned in the constructor.
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return onItemClickListener;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    @Override
    public void setLayout(SwipeMenuLayout mLayout) {
        this.menuLayout = mLayout;
    }
}
