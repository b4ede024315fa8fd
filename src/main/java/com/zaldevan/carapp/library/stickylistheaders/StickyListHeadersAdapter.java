/*
 * Adds a header id and header view per row; StickyListHeadersListView compares neighbouring ids to
 * place headers.
 */
package com.zaldevan.carapp.library.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器: 相邻且 headerId 相同的行共用一个分组头
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
