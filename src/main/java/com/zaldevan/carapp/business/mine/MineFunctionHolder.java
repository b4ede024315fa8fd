/*
 * Shows the function grid of the mine page and the two detail rows above it. The buy and sell
 * detail rows forward taps to the presenter's schedule screens. bindData passes a list of
 * FunctionItem to bindFunctions, which builds a fresh BaseListAdapter and hands it to the
 * SimpleGridLayout. Each item supplies its own title, icon, click listener and optional badge
 * text, so the grid holds no click logic of its own.
 */
package com.zaldevan.carapp.business.mine;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;

import java.util.List;

/**
 * 我的页面功能ViewHolder
 */
public class MineFunctionHolder extends PresenterViewHolder {

    private final SimpleGridLayout grid;

    private final Activity activity;

    public MineFunctionHolder(
            Activity activity,
            View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        this.activity = activity;
        grid = (SimpleGridLayout) itemView.findViewById(R.id.grid);
        // NoDoubleClickListener is used so that a quick second tap does not open the schedule
        // screen twice.
        itemView.findViewById(R.id.mine_buy_detail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ((MineContract.Presenter) MineFunctionHolder.this.presenter).openC2Schedules();
            }
        });
        itemView.findViewById(R.id.mine_sell_detail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ((MineContract.Presenter) MineFunctionHolder.this.presenter).openC1Schedules();
            }
        });
    }

    @Override
    public void bindData(@Nullable Object data) {
        // The cast is unchecked: data must be a List of FunctionItem or null, and a wrong element
        // type only fails later, when convert reads an item.
        bindFunctions((List<FunctionItem>) data);
    }

    public void bindFunctions(@Nullable List<FunctionItem> functionItems) {

        // A new adapter is built on every bind rather than an existing one being updated, so the
        // grid is refilled from the given list each time.
        BaseListAdapter<FunctionItem> adapter =
                new BaseListAdapter<FunctionItem>(activity, R.layout.mine_function_item, functionItems) {
                    @Override
                    protected void convert(ItemViewHolder holder, FunctionItem item) {
                        holder.setText(R.id.mine_function_item, item.getTitle());
                        holder.setImageResource(R.id.mine_function_icon, item.getIconRes());
                        holder.setOnClickListener(R.id.mine_function_container, item.getListener());
                        // The badge is made visible and filled only when getExtra is non-empty;
                        // with null or empty text this branch does not touch the badge view.
                        if (!TextUtils.isEmpty(item.getExtra())) {
                            holder.setVisible(R.id.mine_function_badge, true);
                            holder.setText(R.id.mine_function_badge, item.getExtra());
                        }
                    }
                };
        grid.setAdapter(adapter);
    }
}
