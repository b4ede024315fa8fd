/*
 * Decorates another BaseAdapter by optionally placing one notice row before its rows, which shifts
 * every position by one while the notice is on. Observers registered here are also registered on
 * the wrapped adapter, so its notifyDataSetChanged reaches the list directly. View type 0 is
 * reserved for the notice and wrapped types are offset by one. The notice row is hidden whenever
 * the wrapped adapter is empty.
 */
package com.zaldevan.carapp.ui.carlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;

/**
 * 包装Adapter，可在列表最前面显示一条提示
 */
public class NoticeAdapterWrapper extends BaseAdapter {
    private static final int NOTICE_VIEW_TYPE = 0;
    @NonNull
    private final Context context;
    @NonNull
    private final BaseAdapter wrappedAdapter;
    private boolean showNotice = false;

    public NoticeAdapterWrapper(
            @NonNull Context context, @NonNull BaseAdapter wrappedAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        int count = 0;
        // 没有数据，显示空页面，不显示 notice
        if (wrappedAdapter.getCount() != 0) {
            count = wrappedAdapter.getCount();
            count += showNotice ? 1 : 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        final int wrappedPosition = toWrappedPosition(position);
        // Position 0 with the notice on maps to -1 and returns null, as does any position past the
        // wrapped data.
        if (wrappedPosition < 0 || wrappedPosition >= wrappedAdapter.getCount()) {
            return null;
        }
        return wrappedAdapter.getItem(wrappedPosition);
    }

    @Override
    public int getItemViewType(int position) {
        final int wrappedPosition = toWrappedPosition(position);
        // A wrapped type 2 becomes 3 here; getViewTypeCount adds one to match, keeping 0 free for
        // the notice.
        return wrappedPosition >= 0 ? wrappedAdapter.getItemViewType(wrappedPosition) + 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    public int toWrappedPosition(int position) {
        // Example with the notice on: list position 0 gives -1 (the notice), and position 3 gives
        // wrapped index 2.
        return showNotice ? position - 1 : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int wrappedPosition = toWrappedPosition(position);
        return wrappedPosition >= 0
                ? wrappedAdapter.getView(wrappedPosition, convertView, parent)
                : createNoticeView(position, convertView, parent);
    }

    private View createNoticeView(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so a fresh notice layout is inflated on every call.
        return LayoutInflater.from(context)
                .inflate(R.layout.notice_layout, parent, false);
    }

    public void setShowNotice(boolean showNotice) {
        // Notifies only on an actual change, so setting the same value does not refresh the list.
        if (this.showNotice != showNotice) {
            this.showNotice = showNotice;
            notifyDataSetChanged();
        }
    }
}
