/*
 * Shows a plain list of series names, marks selected rows and reports clicks through
 * SeriesListener. bind must run before the other methods, since it sets the ListView field and
 * creates the adapter. setSeriesList swaps in a new list and redraws, and scrollToPosition brings
 * a row to the top, optionally after a delay. The listener holds the selection: isSelected is
 * asked for each row as it is bound.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系下拉列表视图
 */
public class SeriesListView {

    /**
     * Delay before scrolling when smooth scrolling is requested and the listener wants animation.
     */
    private static final int SCROLL_DELAY_MS = 550;
    private final LayoutInflater inflater;

    private ListView listView;
    private SeriesAdapter adapter;
    /**
     * Read directly by the adapter, and replaced rather than copied by setSeriesList.
     */
    private List<String> series = new ArrayList<String>();

    @NonNull
    private final SeriesListener listener;

    public interface SeriesListener {
        boolean isSelected(int position, String series);// series是否选中

        void onSeriesClick(int position, String series);// 点击车系

        boolean shouldAnimate();// 是否需要滚动动画
    }

    public SeriesListView(LayoutInflater inflater, @NonNull SeriesListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * 设置边界距离
     */
    public void setTopMargin(int top) {
        // Assumes the list sits in a FrameLayout; the cast fails otherwise.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        params.topMargin = top;
        listView.setLayoutParams(params);
    }

    /**
     * 设置车系列表
     */
    public void setSeriesList(@NonNull List<String> series) {
        // The caller's list is held as it is, so the adapter reads any later changes to it on the
        // next redraw.
        this.series = series;
        adapter.notifyDataSetChanged();
    }

    /**
     * 平滑滚动到指定位置
     */
    public void scrollToPosition(final int position, boolean smooth) {
        // Positions at or past the count are ignored. All three paths end in the same animated
        // scroll; only the smooth, animated path waits SCROLL_DELAY_MS and then rechecks the
        // count.
        if (position >= adapter.getCount()) {
            return;
        }

        if (smooth) {
            if (listener.shouldAnimate()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 视图已销毁时避免NPE
                        if (listView != null && position < listView.getCount()) {
                            smoothScrollTo(position);
                        }
                    }
                }, smooth ? SCROLL_DELAY_MS : 0);
            } else {
                // 不需要动画
                smoothScrollTo(position);
            }
        } else {
            smoothScrollTo(position);
        }
    }

    private void smoothScrollTo(final int position) {
        // Scrolls with animation so the row ends at the top edge, at offset 0.
        listView.smoothScrollToPositionFromTop(position, 0);
    }

    public void bind(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.list_filter_series_lv);
        adapter = new SeriesAdapter();
        // 设置listview实现，用于渲染显示
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only reports the click; the listener records the selection, and rows change look
                // only after a redraw asks isSelected again.
                listener.onSeriesClick(position, adapter.getSeries(position));
            }
        });
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return listView.getLayoutParams();
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        listView.setLayoutParams(params);
    }

    /**
     * 列表适配
     */
    private class SeriesAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getSeries(i);
        }

        @Override
        public int getCount() {
            return series.size();
        }

        public String getSeries(int position) {
            // Unlike the brand adapter, an out-of-range position throws here.
            return series.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, and their text, colour and indicator are set again each
            // time the row is bound.
            if (convertView == null) {
                view = inflater.inflate(R.layout.secondary_list_view_item, parent, false);
            } else {
                view = convertView;
            }

            final String series = getSeries(position);
            TextView textView = (TextView) view.findViewById(R.id.secondary_list_item_name);
            textView.setText(series);

            ImageView selectImage = (ImageView) view.findViewById(
                    R.id.secondary_list_selected_indicator);
            // Selected rows use the main colour and a visible indicator; INVISIBLE keeps the
            // indicator's space, so the text does not shift.
            if (listener.isSelected(position, series)) {
                textView.setTextColor(DisplayUtils.getColor(R.color.mainColor500));
                selectImage.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(DisplayUtils.getColor(R.color.black_87));
                selectImage.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
