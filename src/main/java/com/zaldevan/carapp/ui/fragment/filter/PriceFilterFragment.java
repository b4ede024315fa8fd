/*
 * Shows the price ranges stored as SearchFilterModel rows whose filter_name is "price", loaded
 * through a loader, together with a CustomPriceView for custom prices. A tap on a range writes
 * straight to FilterManager and commits, with no working copy, then posts FILTER_NONE to close the
 * tab. A FilterEvent of type FILTER_PRICE rebinds the list so that its checked rows follow the
 * manager. The sliding panel is expanded when the activity is created and each time the fragment
 * is shown again.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.event.FilterEvent;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.library.slidinguppanel.SlidingUpPanelLayout;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.price.CustomPriceView;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.List;

/**
 * 筛选列表界面价格筛选 fragment
 *
 */
public class PriceFilterFragment extends RouteFragment implements LoaderManager.LoaderCallbacks, FilterEventSubscriber {
    private static final String ARG_KEY = "price_param";
    /**
     * Created in setupList and filled by bindResults once the loader delivers.
     */
    private BaseListAdapter<SearchFilterModel> priceAdapter;
    private AbsListView listView;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Cleared on every row tap, so a preset range replaces a custom price.
     */
    private CustomPriceView priceController;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        bindResults(loader, (List<SearchFilterModel>) data);
    }

    public static PriceFilterFragment newInstance(Bundle param) {
        final PriceFilterFragment fragment = new PriceFilterFragment();
        final Bundle args = new Bundle();
        // A null param is stored as an empty Bundle under ARG_KEY.
        args.putBundle(ARG_KEY, param == null ? new Bundle() : param);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_price, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel and the adapter are set up before initLoader, because loaded results are
        // written into priceAdapter and isReady reads slidingLayout.
        setupPanel(view);
        setupList(view);

        priceController = new CustomPriceView();
        priceController.init(getActivity(), view);

        EventDispatcher.register(this);
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run, so slidingLayout is set when the panel is expanded here.
        isReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventDispatcher.unregister(this);
    }

    private void setupList(View view) {
        // 设置适配器
        priceAdapter = new BaseListAdapter<SearchFilterModel>(getActivity(), R.layout.list_searchfilter_item_price_tv) {
            @Override
            protected void convert(ItemViewHolder holder, SearchFilterModel item) {
                holder.setText(R.id.list_tv_searchfilterprice, item.getName());

                // The checked state comes from FilterManager on every bind. It is set to false
                // explicitly so that a check left by an earlier bind or tap is cleared when the
                // value is no longer filtered.
                if (FilterManager.getInstance().hasFilterValue(Filter.FilterType.FILTER_PRICE, item.getValue())) {
                    listView.setItemChecked(holder.getPosition(), true);
                } else {
                    listView.setItemChecked(holder.getPosition(), false);
                }
            }
        };
        listView = (AbsListView) view.findViewById(R.id.list_searchfilter_price_gv);
        listView.setAdapter(priceAdapter);
        // 添加事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only acts for a position below the parent's item count.
                if (position < parent.getCount()) {
                    priceController.clear();
                    SearchFilterModel currentData = (SearchFilterModel) priceAdapter.getItem(position);
                    FilterManager filterManager = FilterManager.getInstance();
                    String value = currentData.getValue();
                    // The key is "buy_price_" followed by the row's value, so a value v gives
                    // "buy_price_v".
                    removeKey("buy_price_" + value);

                    // An empty value is the "no limit" row. It removes the whole price type and
                    // commits only if a price filter was present.
                    if (TextUtils.isEmpty(value)) {
                        // 不限 选项
                        if (filterManager.hasFilterType(Filter.FilterType.FILTER_PRICE)) {
                            filterManager.removeFilterType(Filter.FilterType.FILTER_PRICE);
                            filterManager.commitFilters();
                        }
                    } else {
                        // 其他选项
                        String name = currentData.getName();

                        // Adds and commits only when the value is not already filtered, so tapping
                        // a chosen range again commits nothing.
                        if (!filterManager.hasFilterValue(Filter.FilterType.FILTER_PRICE, value)) {
                            filterManager.addFilter(Filter.FilterType.FILTER_PRICE, value, new FilterInfo(name));
                            filterManager.commitFilters();
                        }
                    }
                    // 价格范围点击统计
                    new EventTracker("buy_list_click_filter")
                            .put("buy_list_filter_click_type", Filter.FilterType.FILTER_PRICE.toString())
                            .put("buy_list_filter_click_value", value)
                            .send();
                    // tab 界面滑动关闭
                    EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
                }
            }
        });
    }

    /**
     * 筛选列表 - 创建价格区间select
     *
     * @param id  loader id
     * @param arg 参数
     * @return loader
     */
    public ModelLoader<List<SearchFilterModel>> createLoader(int id, Bundle arg) {
        // Selects the rows whose filter_name equals "price", bound through the single argument.
        return new ModelLoader<>(getActivity(),
                ContentProvider.createUri(SearchFilterModel.class, null),
                null,
                "filter_name=? ",
                new String[]{"price"},
                null);
    }

    /**
     * 筛选列表 - 加载完成
     *
     * @param loader  loader
     * @param results 价格区间选项列表
     */
    public void bindResults(Loader<List<SearchFilterModel>> loader, List<SearchFilterModel> results) {
        priceAdapter.setItems(results);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        priceAdapter.clear();
    }

    @Override
    public void onEventMainThread(FilterEvent event) {
        // Only price events rebind the list; other filter types leave it unchanged.
        if (event.getType() == FilterHeaderController.FilterType.FILTER_PRICE) {
            priceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding closes any keyboard left open, such as one for the custom price input; showing
        // again expands the panel.
        if (hidden) {
            hideKeyboard(getView());
        } else {
            isReady();
        }
    }

    /**
     * 隐藏键盘
     *
     * @param view 所在的 view
     */
    private void hideKeyboard(View view) {
        // Uses the window token of the given view; the caller passes the fragment's root view.
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Expands the panel only if it is not already expanded.
     */
    private void isReady() {
        // 展开面板
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Wires sliding the panel closed and clicking the faded area to the same FILTER_NONE event
     * that hides the fragment.
     */
    private void setupPanel(View view) {
        // 设置面板可以拖拽，并且拖拽关闭之后产生事件
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Tab界面的滑动隐藏 fragment
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab界面的滑动隐藏 fragment
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }
        });
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"价格筛选页", "price_filter_page"};
    }

    @Override
    @NonNull
    public com.zaldevan.carapp.model.pagetype.PageId getPageId() {
        return com.zaldevan.carapp.model.pagetype.PageId.PRICE_FILTER;
    }
}
