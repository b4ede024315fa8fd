/*
 * Fills the bottom grid of function shortcuts on the mine page. Each cell shows a FunctionItem's
 * title and icon and runs that item's click listener. Every bind builds a fresh adapter over the
 * given list.
 */
package com.zaldevan.carapp.business.mine;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;

import java.util.List;

public class BottomFunctionHolder
        extends PresenterViewHolder {
    private final SimpleGridLayout gridLayout;
    private final Activity activity;

    @Override
    public void bindData(@Nullable Object data) {
        // Unchecked cast: data for this view type must be a List of FunctionItem.
        showFunctions((List<FunctionItem>) data);
    }

    public BottomFunctionHolder(Activity activity, View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        this.activity = activity;
        gridLayout = (SimpleGridLayout) itemView.findViewById(R.id.grid);
    }

    public void showFunctions(@Nullable List<FunctionItem> functions) {
        // A new adapter is set on every call, so the grid is fully rebuilt on each bind. The
        // activity, not the item view, supplies the context for inflation.
        gridLayout.setAdapter(new BaseListAdapter<FunctionItem>(activity, R.layout.mine_bottom_function_item, functions) {
            @Override
            protected void convert(ItemViewHolder holder, FunctionItem item) {
                holder.setText(R.id.mine_function_item, item.getTitle());
                holder.setImageResource(R.id.mine_function_icon, item.getIconRes());
                holder.setOnClickListener(R.id.mine_function_container, item.getListener());
            }
        });
    }
}
