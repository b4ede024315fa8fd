/*
 * Shows a slide-up list of six car-list sort orders and keeps the checked row in step with the
 * sort and sequence filters held by FilterManager. onActivityCreated builds the panel, the items
 * and the list in that order, expands the panel and registers a handler that re-syncs the checked
 * row whenever a FilterStub event arrives. A tap on an unchecked row writes or removes the sort
 * and sequence filters, commits them and posts a FILTER_NONE type event and a FilterSelectEvent
 * carrying the row's label; a tap on the checked row only posts the FILTER_NONE event.
 * findSelectedItem turns the stored filters back into a row, and SortAdapter draws rows straight
 * from sortItems.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterStub;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterSelectEvent;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.library.slidinguppanel.SlidingUpPanelLayout;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.model.SortFilterItem;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序筛选类
 * 排序：默认,价格由高到低，价格由低到高，发布时间由新到旧，里程由少到多，车龄由新到旧
 */
public class SortFilterFragment extends RouteFragment {

    private static final String TAG = SortFilterFragment.class.getSimpleName();

    /**
     * Sequence values stored under FILTER_SEQ and compared in findSelectedItem.
     */
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    private static final String SORT_PARAM_KEY = "sort_param";
    /**
     * Keyword of the default row; choosing it stores no filters and its label becomes the sort
     * title.
     */
    private static final String SORT_BY_DEFAULT_KEY = "sort_by_default";

    private enum SortType {
        // 默认
        DefaultSort,
        // 价格由低到高
        SortByPriceAsc,
        // 价格由高到低
        SortByPriceDesc,
        // 发布时间由新到旧
        SortByPublishTimeDesc,
        // 里程由少到多
        SortByMileageAsc,
        // 车龄由新到旧
        SortByAgeDesc
    }

    private LayoutInflater inflater;
    private View rootView;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Display order of the rows; adapter positions index this list directly.
     */
    private List<SortFilterItem> sortItems = new ArrayList<>();
    /**
     * Same items keyed by sort type, used to turn stored filters back into a row.
     */
    private Map<SortType, SortFilterItem> sortItemMap = new HashMap<>();
    private SortAdapter sortAdapter;
    private String sortTitle = "";
    // 筛选条件变化时同步选中项
    private FilterEventHandler eventHandler = new FilterEventHandler();

    /**
     * The caller's bundle, or an empty one when null, is nested under SORT_PARAM_KEY, so the
     * arguments are never null.
     */
    public static SortFilterFragment newInstance(Bundle bundle) {
        SortFilterFragment fragment = new SortFilterFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBundle(SORT_PARAM_KEY, bundle != null ? bundle : new Bundle());
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.list_searchfilter_sort_new, container, false);
        // Read from the container's resources, so a non-null container is needed here.
        sortTitle = container.getResources().getString(R.string.list_filter_sorttitle);
        return this.rootView;
    }

    private class FilterEventHandler {
        /**
         * Called through EventDispatcher once registered in onActivityCreated.
         */
        public void onEventMainThread(FilterStub filterEvent) {
            isReady();
        }
    }

    private void isReady() {
        // Does nothing when the matching row is already checked, so repeated filter events post no
        // extra FilterSelectEvent.
        SortFilterItem selectedItem = findSelectedItem();
        if (selectedItem != null && !selectedItem.isSelected()) {
            selectedItem.setSelected(true);
            for (SortFilterItem sortFilterItem : sortItems) {
                if (sortFilterItem != selectedItem) {
                    sortFilterItem.setSelected(false);
                }
            }
            sortAdapter.notifyDataSetChanged();
            EventDispatcher.post(new FilterSelectEvent(FilterHeaderController.FilterType.FILTER_SORT, getSortLabel(selectedItem)));
        }
    }

    public String getSortLabel(SortFilterItem sortFilterItem) {
        // Example: the price row shows its own name, while the default row shows the sort title in
        // place of its name.
        String showLabel = sortFilterItem.getItemShowName();

        // 默认排序时显示排序标题
        if (TextUtils.equals(sortFilterItem.getSortFilterKeyWord(), SORT_BY_DEFAULT_KEY)) {
            showLabel = sortTitle;
        }
        return showLabel;
    }

    @Override
    public void onDetach() {
        // Stops filter events from reaching the handler once the fragment leaves its activity.
        EventDispatcher.unregister(eventHandler);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventDispatcher.unregister(eventHandler);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // The panel must exist before expandPanel, and sortItems must be filled before the adapter
        // reads them; the handler is registered last, after the items exist.
        initSlidingPanel(rootView);
        initSortItems();
        initList(rootView);
        expandPanel();
        EventDispatcher.register(eventHandler);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 展开面板
        if (!hidden) {
            expandPanel();
        }
    }

    private void expandPanel() {
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    private void initSlidingPanel(View view) {
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // 滑动面板监听
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing the panel posts the same FILTER_NONE event as a tap on the fade area.
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
        // 点击遮罩关闭筛选
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }
        });
    }

    @Nullable
    private SortFilterItem findSelectedItem() {
        FilterManager filterManager = FilterManager.getInstance();
        FilterInfo filterInfo = filterManager.getFilterInfo(Filter.FilterType.FILTER_SORT);
        FilterInfo filterInfo1 = filterManager.getFilterInfo(Filter.FilterType.FILTER_SEQ);
        // Both the sort key and the sequence must be stored; price matches either sequence,
        // publish time and licensed date only descending, mileage only ascending. Example: PRICE
        // with "asc" gives the price-ascending row, while MILEAGE with "desc" falls through to the
        // default row.
        if (filterInfo != null && filterInfo1 != null) {
            // A null or unknown sequence counts as descending.
            boolean isAsc = TextUtils.equals(filterInfo1.filterValue, SORT_ASC);
            if (TextUtils.equals(filterInfo.filterValue, CarInfo.PRICE)) {
                return isAsc ? sortItemMap.get(SortType.SortByPriceAsc) : sortItemMap.get(SortType.SortByPriceDesc);
            } else if (TextUtils.equals(filterInfo.filterValue, CarInfo.PUBLISH_TIME) && !isAsc) {
                return sortItemMap.get(SortType.SortByPublishTimeDesc);
            } else if (TextUtils.equals(filterInfo.filterValue, CarInfo.MILEAGE) && isAsc) {
                return sortItemMap.get(SortType.SortByMileageAsc);
            } else if (TextUtils.equals(filterInfo.filterValue, CarInfo.LICENSED_DATE) && !isAsc) {
                return sortItemMap.get(SortType.SortByAgeDesc);
            }
        }

        return sortItemMap.get(SortType.DefaultSort);
    }

    private void initSortItems() {

        // 初始化排序条件
        SortFilterItem sortFilterItemDefault = new SortFilterItem(getLabel(R.string.list_filter_sort_default),
                SORT_BY_DEFAULT_KEY, "", "buy_sort_default");
        // Each item takes the shown label, the keyword stored under FILTER_SORT, the sequence
        // stored under FILTER_SEQ and the statistics event key, as the click handler reads them
        // back; the default row has an empty sequence.
        SortFilterItem sortFilterItemPriceDesc = new SortFilterItem(getLabel(R.string.list_filter_sort_price_order_by_desc),
                CarInfo.PRICE, SORT_DESC, "buy_sort_price_desc");
        SortFilterItem sortFilterItemPriceAsc = new SortFilterItem(getLabel(R.string.list_filter_sort_price_order_by_asc),
                CarInfo.PRICE, SORT_ASC, "buy_sort_price_asc");
        SortFilterItem sortFilterItemPublishTimeDesc = new SortFilterItem(getLabel(R.string.list_filter_sort_publish_time_order_by_desc),
                CarInfo.PUBLISH_TIME, SORT_DESC, "buy_sort_publish_time_desc");
        SortFilterItem sortFilterItemMileageAsc = new SortFilterItem(getLabel(R.string.list_filter_sort_mileage_order_by_asc),
                CarInfo.MILEAGE, SORT_ASC, "buy_sort_mileage_asc");
        SortFilterItem sortFilterItemAgeDesc = new SortFilterItem(getLabel(R.string.list_filter_sort_age_order_by_desc),
                CarInfo.LICENSED_DATE, SORT_DESC, "buy_sort_age_desc");

        // Rows appear in this order, which differs from the enum order: price descending comes
        // before price ascending.
        sortItems.add(sortFilterItemDefault);
        sortItems.add(sortFilterItemPriceDesc);
        sortItems.add(sortFilterItemPriceAsc);
        sortItems.add(sortFilterItemPublishTimeDesc);
        sortItems.add(sortFilterItemMileageAsc);
        sortItems.add(sortFilterItemAgeDesc);

        sortItemMap.put(SortType.DefaultSort, sortFilterItemDefault);
        sortItemMap.put(SortType.SortByPriceAsc, sortFilterItemPriceAsc);
        sortItemMap.put(SortType.SortByPriceDesc, sortFilterItemPriceDesc);
        sortItemMap.put(SortType.SortByPublishTimeDesc, sortFilterItemPublishTimeDesc);
        sortItemMap.put(SortType.SortByMileageAsc, sortFilterItemMileageAsc);
        sortItemMap.put(SortType.SortByAgeDesc, sortFilterItemAgeDesc);
    }

    private void initList(View view) {
        ListView listView = (ListView) view.findViewById(R.id.filter_keywords_list);
        sortAdapter = new SortAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into sortItems because getItem returns no item.
                SortFilterItem sortFilterItem = sortItems.get(position);
                // Every tap is logged, including one on the row that is already checked.
                StatisticUtils.logEvent(sortFilterItem.getStatisticEventKey());
                if(sortFilterItem.isSelected()){
                    //已选中，直接关闭
                    EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
                }else{
                    FilterManager filterManager = FilterManager.getInstance();
                    // The default row removes both filters so findSelectedItem falls back to it;
                    // any other row stores its sequence and keyword, each under its own type.
                    if (TextUtils.equals(sortFilterItem.getSortFilterKeyWord(), SORT_BY_DEFAULT_KEY)) {
                        //清空排序参数
                        filterManager.removeFilterType(Filter.FilterType.FILTER_SEQ);
                        filterManager.removeFilterType(Filter.FilterType.FILTER_SORT);
                    } else {
                        //设置排序参数
                        String sortSeq = sortFilterItem.getSortOrderBy();
                        filterManager.addFilter(Filter.FilterType.FILTER_SEQ, sortSeq, new FilterInfo(sortSeq));
                        String sortKeyWord = sortFilterItem.getSortFilterKeyWord();
                        filterManager.addFilter(Filter.FilterType.FILTER_SORT, sortKeyWord, new FilterInfo(sortKeyWord));
                    }

                    // 勾选状态
                    for (SortFilterItem sortFilterItem1 : sortItems) {
                        // Clearing all rows before checking the tapped one keeps exactly one row
                        // checked.
                        sortFilterItem1.setSelected(false);
                    }
                    sortFilterItem.setSelected(true);
                    sortAdapter.notifyDataSetChanged();

                    // 通知列表过滤
                    EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
                    // The FILTER_NONE event is posted before the filters are committed, and the
                    // label event after.
                    filterManager.commitFilters();
                    EventDispatcher.post(new FilterSelectEvent(FilterHeaderController.FilterType.FILTER_SORT, getSortLabel(sortFilterItem)));
                }

            }
        });
        listView.setAdapter(sortAdapter);
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"排序选择页", "sort_filter_page"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SORT_FILTER;
    }

    private class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getItem and getItemId return placeholders; rows are read from sortItems by position.
            return sortItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_searchfilter_sort_new_list_item, parent, false);
            }

            SortFilterItem sortItem = sortItems.get(position);
            TextView sortName = (TextView) convertView.findViewById(R.id.sort_name);
            sortName.setText(sortItem.getItemShowName());

            ImageView sortSelectedIndicator = (ImageView) convertView.findViewById(R.id.sort_selected_indicator);
            // The default row never shows the check mark or highlight colour, even when selected.
            // Both branches set visibility and colour because a recycled row keeps the state of
            // the item it last showed.
            if (sortItem.isSelected() && !TextUtils.equals(sortItem.getSortFilterKeyWord(), SORT_BY_DEFAULT_KEY)) {
                sortSelectedIndicator.setVisibility(View.VISIBLE);
                sortName.setTextColor(getValue(R.color.icon_fd521d));
            } else {
                sortSelectedIndicator.setVisibility(View.INVISIBLE);
                sortName.setTextColor(getValue(R.color.de000000));
            }

            return convertView;
        }
    }


}
