/*
 * Shows a horizontal strip of series related to a named series, each card giving a series name and
 * a car count. bindInfo validates the SimilarSeriesInfo, stores it, sets the title and hands the
 * series items to the inner adapter, logging a show event keyed by the info's position. The
 * adapter creates card holders sized so three fit across the strip. A tap on a card merges the
 * current city filters into that card's filter, logs a click using the stored info, then sets and
 * commits the filter on FilterManager.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.business.buylist.model.SimilarSeriesInfo;
import com.zaldevan.carapp.business.buylist.model.SimilarSeriesItem;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimilarSeriesHolder extends BaseViewHolder {
    /**
     * Card width in pixels, -1 until first computed. It is static, so the first card created sets
     * the width for every holder of this class afterwards.
     */
    private static int cachedItemWidth = -1;
    private final TextView titleView;
    private final RecyclerView recyclerView;
    private final String titleFormat;
    private final String countFormat;
    private final SimilarSeriesAdapter adapter;
    private final Context context;
    private final BuyListController controller;
    /**
     * Last valid info bound. Click handlers read it at click time for the stat parameters.
     */
    @Nullable
    private SimilarSeriesInfo info;

    /**
     * The adapter and a horizontal, non-reversed LinearLayoutManager are attached once here;
     * bindInfo only swaps the data.
     */
    public SimilarSeriesHolder(Context context, View itemView, BuyListController controller) {
        super(itemView);
        this.context = context;
        this.controller = controller;
        titleFormat = DisplayUtils.getString(R.string.similar_series_title_pattern);
        countFormat = DisplayUtils.getString(R.string.car_num_pattern);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        titleView = (TextView) itemView.findViewById(R.id.title);

        adapter = new SimilarSeriesAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void bindData(@Nullable Object data) {
        bindInfo((SimilarSeriesInfo) data);
    }

    public void bindInfo(@Nullable SimilarSeriesInfo info) {
        // Null or invalid info returns early, keeping the previous title, cards and stored info.
        if (info == null || !info.checkModelDataVaild()) {
            return;
        }
        this.info = info;

        titleView.setText(String.format(titleFormat, info.getSeriesName()));
        adapter.setItems(info.getSeriesItems());
        // The show event name is the base name with the position appended, and it is logged only
        // when a position is present.
        if (!TextUtils.isEmpty(info.getPosition())) {
            Map<String, String> map = new ArrayMap<>();
            map.put("show_position", info.getPosition());
            map.put("image_mode", controller.isSmallImageMode() ? "small" : "large");
            StatisticUtils.logEventWithParams("buy_list_similar_series_show" + info.getPosition(), map);
        }
    }

    private class SimilarSeriesItemHolder extends RecyclerView.ViewHolder {
        private final TextView seriesView;
        private final TextView countView;

        public SimilarSeriesItemHolder(View itemView) {
            super(itemView);

            // Overrides the inflated layout width before the card is attached, so every card gets
            // the shared computed width.
            itemView.getLayoutParams().width = calcItemWidth();
            seriesView = (TextView) itemView.findViewById(R.id.series);
            countView = (TextView) itemView.findViewById(R.id.series_count);
        }

        private int calcItemWidth() {
            // Computed from the RecyclerView's measured width. For example, 1080 px wide with 30
            // px padding and 10 px card margin gives (1080 - 60 - 60) / 3 = 320 px; integer
            // division drops any remainder.
            if (cachedItemWidth == -1) {
                int padding = DisplayUtils.getDimensionPixelSize(R.dimen.similar_series_padding);
                int cardMargin = DisplayUtils.getDimensionPixelSize(R.dimen.similar_series_card_margin);

                /**
                 * 在屏幕上展示3个item，最外侧是padding，每个item的margin是cardMargin，总共是3个item，6个margin
                 * *
                 */
                cachedItemWidth = (recyclerView.getMeasuredWidth() - padding * 2 - cardMargin * 6) / 3;
            }
            return cachedItemWidth;
        }
    }

    private class SimilarSeriesAdapter extends RecyclerView.Adapter {
        private final List<SimilarSeriesItem> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((SimilarSeriesItemHolder) holder, position);
        }

        public SimilarSeriesItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new SimilarSeriesItemHolder(
                    LayoutInflater.from(context).inflate(R.layout.buy_list_similar_series_item,
                            parent,
                            false));

        }

        public void bindItemHolder(final SimilarSeriesItemHolder holder, int position) {
            // Reads the adapter's own copy of the items, which setItems fills.
            final SimilarSeriesItem item = items.get(position);
            holder.seriesView.setText(item.getName());
            holder.countView.setText(String.format(countFormat, item.getCount()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterManager filterManager = FilterManager.getInstance();
                    // The item's own Filter object is extended in place with the current city
                    // values on each click, then set and committed as the active filter.
                    Filter filter = item.getFilter();
                    Map<String, FilterInfo> cityFilterMap =
                            filterManager.getFilterInfos(Filter.FilterType.FILTER_CITY);
                    if (cityFilterMap != null) {
                        for (Map.Entry<String, FilterInfo> cityPair : cityFilterMap.entrySet()) {
                            filter.addValue(Filter.FilterType.FILTER_CITY,
                                    cityPair.getKey(), cityPair.getValue());
                        }
                    }
                    // Without stored info no click event is logged, but the filter is still
                    // applied. series_position is 1-based, taken from the adapter position.
                    if (info != null) {
                        // 统计点击的评率
                        Map<String, String> map = new ArrayMap<>();
                        map.put("image_mode", controller.isSmallImageMode() ? "small" : "large");
                        map.put("show_position", info.getPosition());
                        map.put("series_position", String.valueOf(holder.getAdapterPosition() + 1));
                        StatisticUtils.logEventWithParams("buy_list_similar_series_click" + info.getPosition(), map);
                    }
                    filterManager.setFilter(filter);
                    filterManager.commitFilters();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies into the adapter's own list instead of keeping the caller's, and null leaves it
         * empty. notifyDataSetChanged redraws every card.
         */
        public void setItems(@Nullable List<SimilarSeriesItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }
}
