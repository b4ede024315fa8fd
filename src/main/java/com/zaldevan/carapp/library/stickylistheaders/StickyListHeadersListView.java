/*
 * Wraps a plain ListView in a FrameLayout. AdapterWrapper turns each row into a WrapperView
 * holding the delegate's row and, when its header id differs from the previous row's, the
 * delegate's header view above it. On each scroll the list's listener calls updateStickyHeader,
 * which keeps one extra header view for the first visible row's group as a child laid over the
 * list and shifts it up as the next group's first row comes near. Views added with addHeaderView
 * shift list positions, which updateStickyHeader subtracts to reach adapter positions.
 */
package com.zaldevan.carapp.library.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组头可吸顶的列表: 内部是一个 ListView, 每组第一行上方显示分组头, 顶部浮着当前组的分组头
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * Built from this view's attributes but given no id and no padding, so the id and padding stay
     * with the outer layout.
     */
    private final ListView list;
    private AdapterWrapper adapter;
    private boolean areHeadersSticky = true;
    private View stickyHeader;
    /**
     * Long.MIN_VALUE means no header id is cached, so the next update fetches a header view.
     */
    private long stickyHeaderId = Long.MIN_VALUE;
    private int selectionOffset;
    private AbsListView.OnScrollListener onScrollListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        list = new ListView(context, attrs);
        list.setId(View.NO_ID);
        list.setPadding(0, 0, 0, 0);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Runs after forwarding, so the sticky header is updated on every scroll the list
                // reports.
                updateStickyHeader(firstVisibleItem);
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter stickyAdapter) {
        // Unregisters the wrapper's observer so the old delegate stops notifying it.
        if (adapter != null) {
            adapter.release();
        }
        adapter = stickyAdapter == null ? null : new AdapterWrapper(stickyAdapter);
        // Header ids of the old adapter mean nothing for the new one, so the sticky header is
        // dropped first.
        clearStickyHeader();
        list.setAdapter(adapter);
    }

    public void setAreHeadersSticky(boolean sticky) {
        areHeadersSticky = sticky;
        if (!sticky) {
            clearStickyHeader();
        } else {
            // Rebuilds the sticky header at once instead of waiting for the next scroll.
            updateStickyHeader(list.getFirstVisiblePosition());
        }
    }

    public void addHeaderView(View v) {
        list.addHeaderView(v);
    }

    public int getHeaderViewsCount() {
        return list.getHeaderViewsCount();
    }

    public int getCount() {
        return list.getCount();
    }

    public int getListChildCount() {
        return list.getChildCount();
    }

    public View getListChildAt(int index) {
        return list.getChildAt(index);
    }

    public void setEmptyView(View view) {
        list.setEmptyView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * setSelection 定位时所选行距列表顶部的距离
     */
    public void setSelectionOffset(int offset) {
        this.selectionOffset = offset;
    }

    public void setSelection(int position) {
        // The position is a list position, so views added with addHeaderView count in it.
        list.setSelectionFromTop(position, selectionOffset);
    }

    private void clearStickyHeader() {
        if (stickyHeader != null) {
            removeView(stickyHeader);
            stickyHeader = null;
        }
        stickyHeaderId = Long.MIN_VALUE;
    }

    private void updateStickyHeader(int firstVisibleItem) {
        if (!areHeadersSticky || adapter == null || adapter.getCount() == 0) {
            clearStickyHeader();
            return;
        }
        // List position to adapter position: with one header view, a first visible item of 0 is
        // that header and gives -1, so no sticky header shows while it is at the top.
        int position = firstVisibleItem - list.getHeaderViewsCount();
        View firstChild = list.getChildAt(0);
        if (position < 0 || position >= adapter.getCount() || firstChild == null) {
            clearStickyHeader();
            return;
        }
        long headerId = adapter.delegate.getHeaderId(position);
        // A header view is fetched only when the group changes; the current sticky view is passed
        // as convertView, and if the delegate returns that same view it stays attached.
        if (stickyHeader == null || headerId != stickyHeaderId) {
            View old = stickyHeader;
            stickyHeader = adapter.delegate.getHeaderView(position, old, this);
            if (old != stickyHeader) {
                if (old != null) {
                    removeView(old);
                }
                // Without params it gets full width and its own height.
                if (stickyHeader.getLayoutParams() == null) {
                    stickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                addView(stickyHeader);
            }
            stickyHeaderId = headerId;
            // Measured here at this layout's width and unbounded height because its measured
            // height is read just below, before any layout pass may have run.
            stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // 下一组的分组头到达顶部时把当前吸顶头推上去
        int offset = 0;
        int headerHeight = stickyHeader.getMeasuredHeight();
        // Starts at the second visible child: with a header height of 40, a row at index 2 that
        // begins a new group at top 25 gives an offset of -15, so the sticky header's bottom meets
        // that row; a row at top 40 or lower ends the search.
        for (int i = 1; i < list.getChildCount(); i++) {
            int childPosition = position + i;
            if (childPosition >= adapter.getCount()) {
                break;
            }
            View child = list.getChildAt(i);
            if (child.getTop() >= headerHeight) {
                break;
            }
            if (adapter.delegate.getHeaderId(childPosition) != headerId) {
                offset = child.getTop() - headerHeight;
                break;
            }
        }
        // Stays 0 when no new group starts within the header's height.
        stickyHeader.setTranslationY(offset);
    }

    /**
     * 把每行包进一个竖直容器, 组内第一行在上方放分组头
     */
    private class AdapterWrapper extends BaseAdapter {

        private final StickyListHeadersAdapter delegate;
        /**
         * On change the cached id is reset so the next update fetches the header again, since the
         * same id may now show different content; the list then hears of it through this wrapper's
         * own notification.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                stickyHeaderId = Long.MIN_VALUE;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * Registers at once; setAdapter calls release before replacing the wrapper, so each
         * wrapper unregisters what it registered.
         */
        AdapterWrapper(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Forwarding types makes the ListView reuse a wrapper only for a row of the same type,
            // so the wrapper's old row passed to the delegate as convertView has a matching type.
            return delegate.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        /**
         * Reuses a recycled WrapperView and hands its old row and header back to the delegate as
         * convertView, so the delegate's own recycling still works inside the wrapper.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(getContext());
            View item = delegate.getView(position, wrapper.item, wrapper);
            // Row 0 always gets a header, others only when their id differs from the row above:
            // ids 1, 1, 2 give headers on rows 0 and 2.
            boolean showHeader = position == 0
                    || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
            View header = showHeader ? delegate.getHeaderView(position, wrapper.header, wrapper) : null;
            wrapper.update(item, header);
            return wrapper;
        }
    }

    /**
     * Vertical LinearLayout holding an optional header at index 0 and the row after it.
     */
    private static class WrapperView extends LinearLayout {

        View item;
        View header;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View newItem, View newHeader) {
            // The header is swapped only when the view itself changes; the same view returned
            // again stays in place.
            if (newHeader != header) {
                if (header != null) {
                    removeView(header);
                }
                header = newHeader;
                if (header != null) {
                    // Removed from any other parent first, because addView throws for a view that
                    // already has a parent.
                    detach(header);
                    addView(header, 0);
                }
            }
            if (header != null) {
                // Set visible on every bind, whether or not the view changed.
                header.setVisibility(VISIBLE);
            }
            // A row view returned again by the delegate stays attached as it is.
            if (newItem != item) {
                if (item != null) {
                    removeView(item);
                }
                item = newItem;
                detach(item);
                addView(item);
            }
            // 行的点击由 ListView 处理
            setClickable(false);
        }

        /**
         * Removes the view from its current parent, if it has one.
         */
        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
