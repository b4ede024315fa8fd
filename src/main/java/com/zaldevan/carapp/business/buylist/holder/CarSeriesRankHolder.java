/*
 * Shows a ranked list of car series for the current price filter and city, and turns a tap on a
 * row into a new filter. bindItem logs a top or bottom show event based on the item's type. It
 * builds the title from the active price filter description and the city label, and gives the
 * SimpleListView a fresh adapter over the item's entries. Each row's click copies the current city
 * filters into a new FilterComposer and adds the row's brand, series and the active price. It then
 * sets and commits that filter on the shared FilterManager and posts an event for the filter
 * header.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.data.list.ListEntry;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.adapter.SimpleListAdapter;

import java.util.HashMap;
import java.util.Map;

public class CarSeriesRankHolder extends BaseViewHolder {

    /**
     * Shared FilterManager singleton. Reading the active price and city filters and committing the
     * new filter both go through it.
     */
    @NonNull
    private final FilterManager filterManager = FilterManager.getInstance();

    private final TextView titleView;
    private final TextView currentCityView;
    private final SimpleListView rankList;

    private final String rankHeaderFormat;
    private final String cityHeaderFormat;
    private final Activity activity;

    /**
     * The activity is kept for the row adapter; format strings are read once here.
     */
    public CarSeriesRankHolder(Activity aActivity, View aView) {
        super(aView);
        titleView = (TextView) aView.findViewById(R.id.car_series_rank_title);
        currentCityView = (TextView) aView.findViewById(R.id.car_series_rank_current_city);
        rankList = (SimpleListView) aView.findViewById(R.id.car_series_rank_list);
        rankHeaderFormat = DisplayUtils.getString(R.string.car_rank_header_format);
        activity = aActivity;
        cityHeaderFormat = DisplayUtils.getString(R.string.city_header_title_format);
    }

    @Override
    public void bindData(@Nullable Object aData) {
        bindItem((CarSeriesRankItem) aData);
    }

    public void bindItem(@Nullable CarSeriesRankItem item) {
        // A null item or one with no entries leaves the previous title, city and list in place.
        if (item != null && !CollectionUtils.isEmpty(item.getItems())) {
            // Type 0 means the top placement and any other type counts as bottom, both for the
            // show event here and for the click event name.
            boolean isTopRank = item.getType() == 0;
            if (isTopRank) {
                StatisticUtils.logEvent("buy_car_series_rank_top");
            } else {
                StatisticUtils.logEvent("buy_car_series_rank_bottom");
            }

            // Read once per bind and captured by every row's click handler, so a click uses the
            // price filter as it was at bind time, not at click time. With no price filter the
            // title gets an empty string and a click adds an empty price value.
            final FilterInfo priceInfo = filterManager.getFilterInfo(Filter.FilterType.FILTER_PRICE);
            // 标题中展示当前价格区间
            final String priceDesc = priceInfo == null ? "" : priceInfo.filterDesc;
            titleView.setText(String.format(rankHeaderFormat, priceDesc));

            // 显示当前城市
            currentCityView.setText(getCityLabel());

            // A new adapter over item.getItems() is set on every bind, so the rows always reflect
            // this item's entries.
            rankList.setAdapter(new SimpleListAdapter(new BaseListAdapter<ListEntry>(
                    activity, R.layout.car_rank_item, item.getItems()) {
                private static final int RANK_FIRST = 0;
                private static final int RANK_THIRD = 2;
                @Override
                protected void convert(ItemViewHolder holder, final ListEntry entry) {
                    // The rank comes from the entry's own position, not the row index. For
                    // example, position 0 shows "1" with the first-place image, while position 3
                    // shows the text "4" and hides the image.
                    final int index = entry.getPosition();
                    final String rank = String.valueOf(index + 1);
                    final String seriesName = entry.getKey();
                    final String carCount = String.valueOf(entry.getCount());
                    holder.setImageResource(R.id.rank_img, getRankDrawable(index));
                    holder.setText(R.id.rank_index, rank);
                    holder.setText(R.id.brand_series_name, seriesName);
                    holder.setText(R.id.car_num,
                            String.format(DisplayUtils.getString(R.string.car_rank_num_format), carCount));
                    // The first three ranks (index 0 to 2) show a drawable and hide the number;
                    // later ranks show the number and hide the drawable.
                    holder.setVisible(R.id.rank_index, index > RANK_THIRD);
                    holder.setVisible(R.id.rank_img, index <= RANK_THIRD);

                    holder.setOnClickListener(R.id.car_rank_title, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 统计
                            {
                                // Yields car_list_page_top_car_rank_click_pos or
                                // car_list_page_bottom_car_rank_click_pos, depending on the item's
                                // type.
                                String eventType = String.format(
                                        "car_list_page_%1$s_car_rank_click_pos",
                                        isTopRank ? "top" : "bottom");
                                Map<String, String> params = new HashMap<>();
                                params.put("price_interval", priceDesc);
                                params.put("series_name", seriesName);
                                params.put("car_count", carCount);
                                params.put("car_rank_index", rank);
                                StatisticUtils.logEventWithParams(eventType, params);
                            }

                            // 修改数据模型
                            Filter filter = new FilterComposer();
                            // 先获取当前的城市信息 然后再add到新的filter中
                            Map<String, FilterInfo> cityFilterMap =
                                    filterManager.getFilterInfos(Filter.FilterType.FILTER_CITY);
                            // The existing city selections are copied first so the new filter
                            // keeps the user's cities. A null map carries no city over.
                            if (cityFilterMap != null) {
                                for (Map.Entry<String, FilterInfo> cityPair : cityFilterMap.entrySet()) {
                                    filter.addValue(Filter.FilterType.FILTER_CITY,
                                            cityPair.getKey(), cityPair.getValue());
                                }
                            }
                            // Category supplies the brand and label supplies the series. Each is
                            // stored with a FilterInfo built from the same string.
                            String brand = entry.getCategory();
                            String series = entry.getLabel();
                            String price = priceInfo == null ? "" : priceInfo.filterValue;
                            filter.addValue(Filter.FilterType.FILTER_BRAND, brand,
                                    new FilterInfo(brand));
                            filter.addValue(Filter.FilterType.FILTER_CAR_SERIES, series,
                                    new FilterInfo(series));
                            // The price is keyed by the active filter's value but described by its
                            // description, mirroring the price filter read at bind time.
                            filter.addValue(Filter.FilterType.FILTER_PRICE, price,
                                    new FilterInfo(priceDesc));
                            // The new filter replaces the current one before commitFilters applies
                            // it, and the FILTER_NONE event is posted only after the commit.
                            filterManager.setFilter(filter);
                            filterManager.commitFilters();
                            EventDispatcher.post(
                                    new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
                        }
                    });
                }

                // Maps 0, 1 and 2 to the three rank drawables and returns 0 for any other index,
                // where convert hides the image anyway.
                private int getRankDrawable(int index) {
                    int resId = 0;
                    switch (index) {
                        case RANK_FIRST: {
                            resId = R.drawable.num_one;
                            break;
                        }
                        case 1: {
                            resId = R.drawable.num_two;
                            break;
                        }
                        case RANK_THIRD: {
                            resId = R.drawable.num_three;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return resId;
                }
            }, null));
        }
    }

    // 显示当前城市
    private String getCityLabel() {
        // A null or empty city map falls back to the located or default city. With one city, the
        // default city's name is returned if the map holds it, otherwise the map's only key. With
        // several cities, the first key in the map's iteration order is formatted with
        // cityHeaderFormat.
        Map<String, FilterInfo> cityMap =
                FilterManager.getInstance().getFilterInfos(Filter.FilterType.FILTER_CITY);
        if (cityMap != null && cityMap.size() > 0) {
            if (cityMap.size() == 1) {
                //只有一个城市且是默认城市 直接展示当前选中的城市
                if(cityMap.containsKey(LocationUtil.getCityOrDefault())) {
                    return LocationUtil.getCityOrDefault();
                } else {
                    //单个非默认城市 直接把城市名称展示出来
                    return cityMap.keySet().iterator().next();
                }
            } else {
                //多个城市 按城市标题格式展示
                return String.format(cityHeaderFormat, cityMap.keySet().iterator().next());
            }
        }
        return LocationUtil.getCityOrDefault();
    }
}
