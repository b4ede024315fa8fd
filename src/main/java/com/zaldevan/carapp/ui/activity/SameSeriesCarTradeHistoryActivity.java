/*
 * Lists sold cars of one series taken from the route's car_series parameter. onCreate builds the
 * views, creates SoldCarPresenter with this activity as listener, then calls loadData; the
 * presenter answers through onLoaded or onError. The auxiliary view covers the list while loading,
 * when empty or after a failure, and its retry runs loadData again. SoldCarAdapter keeps its own
 * copy of the items and renders sold rows and the end header with separate layouts.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.sold.SoldCarPresenter;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.pagetype.PageNames;
import com.zaldevan.carapp.model.soldcar.SoldCar;
import com.zaldevan.carapp.model.soldcar.SoldListItem;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.CommonAuxiliaryView;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 同系车成交记录: rrc://trade?brand=品牌&car_series=车系, 列出该车系的已售车辆.
 */
public class SameSeriesCarTradeHistoryActivity extends BaseActivity implements SoldCarPresenter.SoldCarListener {

    private String carSeries;
    private SoldCarPresenter presenter;
    private CommonAuxiliaryView auxiliaryView;
    private SoldCarAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_series_car_trade_history);
        CustomURI uri = getUri();
        // carSeries stays null when there is no URI or no such parameter, and is passed to the
        // presenter even then.
        carSeries = uri == null ? null : uri.getQueryParam("car_series");
        // initViews runs before loadData because loadData uses auxiliaryView and the callbacks use
        // the adapter.
        initViews();
        presenter = new SoldCarPresenter(this);
        loadData();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.same_series_car_trade_history_title);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        auxiliaryView = (CommonAuxiliaryView) findViewById(R.id.common_auxiliary_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SoldCarAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only sold car rows open a car page; the end header is not clickable.
                Object item = adapter.getItem(position);
                if (item instanceof SoldCar) {
                    // The click is logged before navigation, and only for sold car rows.
                    StatisticUtils.logEvent(StatisticUtils.SAME_SERIES_CAR_TRADE_HISTORY_LIST_CAR_ITEM_CLICK);
                    RouteNavigator.openCarPage(((SoldCar) item).getId());
                }
            }
        });
    }

    private void loadData() {
        auxiliaryView.showLoading();
        // Also run by the retry on error, so each attempt shows loading again before fetching; the
        // second argument is always null here.
        presenter.fetch(carSeries, null);
    }

    @Override
    public void onLoaded(@Nullable List<SoldListItem> items) {
        // The presenter gives null for an empty history.
        if (items == null || items.isEmpty()) {
            auxiliaryView.showEmptyPage(EmptyPageType.TRADEHISRORY);
        } else {
            // An empty result never reaches setItems, so rows from an earlier load stay in the
            // adapter under the empty page.
            auxiliaryView.hide();
            adapter.setItems(items);
        }
    }

    @Override
    public void onError() {
        // Uses the retry form of showEmptyPage, unlike the typed empty page shown for no data, so
        // only a failure offers a retry.
        auxiliaryView.showEmptyPage(new CommonAuxiliaryView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    @Override
    protected String[] getExtraPageNames() {
        // Page names used alongside getPageId.
        return new String[]{PageNames.SAME_SERIES_SOLD_CAR_TITLE, PageNames.SAME_SERIES_SOLD_CAR_KEY};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SAME_SERIES_SOLD_CAR;
    }

    /**
     * Sold car rows, then the end header the presenter appends.
     */
    private class SoldCarAdapter extends BaseAdapter {
        /**
         * One labels instance is shared by every row bind.
         */
        private final CarListLabels labels = new CarListLabels();
        @NonNull
        private final List<SoldListItem> items = new ArrayList<>();

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list show only after another setItems.
         */
        void setItems(@NonNull List<SoldListItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across setItems.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs each value returned by getItemViewType to lie between 0 and this
            // count minus one, so SoldListItem list types must stay in that range.
            return SoldListItem.TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getListType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // The end header needs no binding; a recycled view of the same type is returned
            // unchanged.
            if (type == SoldListItem.LIST_TYPE_END_HEAD) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.activity_bargain_record_list_header_end, parent, false);
                }
                return convertView;
            }
            // The holder is stored as the tag when the row is first inflated; recycled views of
            // this type carry it, so the cast in the bind step holds.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.base_solded_car, parent, false);
                convertView.setTag(new SoldCarViewHolder(convertView));
            }
            ((SoldCarViewHolder) convertView.getTag()).bind(items.get(position), labels);
            return convertView;
        }
    }
}
