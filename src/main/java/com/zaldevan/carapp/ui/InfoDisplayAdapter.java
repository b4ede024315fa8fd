/*
 * Defines the contract for a screen showing one list. Implementations supply the title, the row
 * adapter, a cursor loader for local data and paged remote loading. They also take the list with
 * its header, footer, empty and progress views, handle clicks, deletes and clearing, and give
 * names for tracking. Because the contract extends Serializable, implementations and their fields
 * fall under Java serialization.
 */
package com.zaldevan.carapp.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.view.adapter.ListDataAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter for single list
 */
public interface InfoDisplayAdapter<T> extends Serializable{

    String INFO_DISPLAY_TAG = "InfoDisplayAdapter";

    String getTitle();

    void bindListView(ListView listView);

    ListDataAdapter<T> createAdapter(Context context);

    LoaderManager.LoaderCallbacks<Cursor> createLoader(Context context);

    void loadPage(int page, int pageSize, boolean isRefresh, ResponseCallback<BaseResponse> callback);

    void setHeaderView(View headerView);

    void addFooterView(View footerView);

    void setEmptyView(ViewGroup emptyView);

    void showProgressView(View progressView);

    void onItemClick(View view, int position, long id, Context context);

    void clearRecords();

    void deleteItem(int positon);

    List<T> getRecords();

    // 列表统计使用的名称
    String[] getTrackingNames();
}
