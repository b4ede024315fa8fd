/*
 * Wraps another RecyclerView adapter and adds one extra row at the end, which shows a
 * FooterLoadingView while that view reports itself visible. Positions below the wrapped count go
 * straight to the wrapped adapter for view type, creation and binding. The position after them
 * gets a reserved view type and a holder around the footer view itself. Change events from the
 * wrapped adapter are passed on with the same positions, and footer visibility changes trigger a
 * full refresh, so the row count stays in step with both sources.
 */
package com.zaldevan.carapp.view.adapter.footer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用于底部有 loading 的 Adapter
 */
public class FooterLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the footer row; it has no binding logic because the footer view manages its own
     * content.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reserved type for the footer row; the wrapped adapter's own view types must differ from -1,
     * or its rows would be built as footers.
     */
    private static final int FOOTER_VIEW_TYPE = -1;

    @Nullable
    private FooterLoadingView footerView;

    /**
     * 被包装的真正的 Adapter
     */
    @NonNull
    private final RecyclerView.Adapter wrappedAdapter;

    public FooterLoadingAdapter(@NonNull RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        // Wrapped items keep positions 0..n-1 in this adapter and the footer sits after them, so
        // each change can be forwarded with the same positions.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                FooterLoadingAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                FooterLoadingAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                FooterLoadingAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                FooterLoadingAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == FOOTER_VIEW_TYPE ?
                new FooterViewHolder(footerView) :
                wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped because their content follows the footer view's state, not a
        // position.
        if (!(holder instanceof FooterViewHolder)) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the wrapped count is the footer; with 10 wrapped items, position
        // 10 returns -1.
        if (position >= wrappedAdapter.getItemCount()) {
            return FOOTER_VIEW_TYPE;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped items give 11 rows when a footer is set and visible, and 10
        // otherwise.
        return wrappedAdapter.getItemCount() + ((footerView != null && footerView.isFooterVisible()) ? 1 : 0);
    }

    public void setFooterView(@Nullable FooterLoadingView footerView) {
        // The previous footer is detached first, so its later visibility changes no longer refresh
        // this adapter.
        if (this.footerView != null) {
            this.footerView.setVisibleChangeListener(null);
        }
        this.footerView = footerView;
        if (this.footerView != null) {
            this.footerView.setVisibleChangeListener(new FooterLoadingView.VisibleChangeListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    notifyDataSetChanged();
                }
            });
        }
        // Refreshes once now, because swapping or clearing the footer can change the row count
        // before any visibility event fires.
        notifyDataSetChanged();
    }
}
