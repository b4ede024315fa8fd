/*
 * Shows a sliding panel of preset price ranges, loaded through an ActiveAndroid ModelLoader, next
 * to a custom min/max input handled by PriceFilterView. Tapping a preset stores its value and
 * clears the custom flag in preferences through PriceFilterView's static helpers, then posts
 * PriceRangeEvent and PriceRefreshEvent. The fields selectedPrice and customPriceActive mirror
 * those preferences, and the adapter's convert reads them to decide which row is checked and
 * coloured. The fragment also subscribes to PriceRangeEvent, so a custom submit from
 * PriceFilterView unhighlights every preset row. The panel is expanded whenever the fragment
 * becomes visible, and collapsing or hiding it posts a price refresh.
 */
package com.zaldevan.carapp.zdrecommend.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendRepository;
import com.zaldevan.carapp.event.FilterEvent;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.library.slidinguppanel.SlidingUpPanelLayout;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.filter.FilterEventSubscriber;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.zdrecommend.model.PriceRangeEvent;
import com.zaldevan.carapp.zdrecommend.model.PriceRefreshEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示车价格的界面
 */
public class PriceFilterFragment extends RouteFragment
        implements LoaderManager.LoaderCallbacks<List<SearchFilterModel>>, FilterEventSubscriber {

    /**
     * Key under which newInstance nests the caller's bundle inside the fragment arguments.
     */
    private static final String PRICE_PARAM_KEY = "price_param";
    private BaseListAdapter<SearchFilterModel> priceAdapter;
    private AbsListView priceList;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * True while a custom min/max range is the saved choice; while it is set, convert highlights
     * no preset row.
     */
    boolean customPriceActive;
    /**
     * Saved price value; the row whose value equals this string is drawn as selected.
     */
    String selectedPrice;
    // 价格筛选视图
    private PriceFilterView priceFilterView;

    /**
     * A null priceParams is stored as an empty Bundle, so the nested argument is always present.
     */
    public static PriceFilterFragment newInstance(Bundle priceParams) {
        PriceFilterFragment fragment = new PriceFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(PRICE_PARAM_KEY,
                priceParams != null ? priceParams : new Bundle());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zd_recommend_price, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        trackPageShow();

        setupSlidingPanel(view);
        // Read before setupList, so the first binding of rows already knows whether a preset may
        // be highlighted.
        customPriceActive = PriceFilterView.isCustomPrice();
        setupList(view);

        // Created after setupList, but the click listener only reads priceFilterView when a row is
        // tapped, and by then this assignment has run.
        priceFilterView = new PriceFilterView();
        priceFilterView.init(getActivity(), view);

        EventDispatcher.register(this);
        // Starts loader id 1, whose results reach the adapter in onLoadFinished; the fragment is
        // registered first so it receives events as soon as rows exist.
        getLoaderManager().initLoader(1, null, PriceFilterFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // slidingPanel is assigned in onViewCreated, which runs before this callback, so isReady
        // can use it here.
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

    /**
     * 通过此UI设置简单列表
     */
    private void setupList(@NonNull View view) {
        // For example, if the saved value is "5-10" and customPriceActive is false, the row whose
        // value is "5-10" is checked and shown in the highlight colour.
        selectedPrice = PriceFilterView.getSavedPrice();
        priceAdapter = new BaseListAdapter<SearchFilterModel>(getActivity(), R.layout.zd_recommend_price_item) {
            @Override
            protected void convert(ItemViewHolder holder, SearchFilterModel model) {
                holder.setText(R.id.city_select_unit_item, model.getName());

                // Both the custom flag and the value match are needed: after a custom submit the
                // flag is true, so no preset stays highlighted.
                if (!customPriceActive && model.getValue().equals(selectedPrice)) {
                    priceList.setItemChecked(holder.getPosition(), true);
                    holder.setTextColor(R.id.city_select_unit_item, Color.parseColor("#ff6b23"));
                } else {
                    priceList.setItemChecked(holder.getPosition(), false);
                    holder.setTextColor(R.id.city_select_unit_item, Color.parseColor("#393939"));
                }
            }
        };
        priceList = (AbsListView) view.findViewById(R.id.list_searchfilter_price_gv);
        priceList.setAdapter(priceAdapter);
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // 如果点击了价格
                if (position < parent.getCount()) {
                    for (int i = 0; i < parent.getCount(); i++) {
                        View childView = parent.getChildAt(i);
                        if (childView instanceof CheckedTextView) {
                            CheckedTextView item = (CheckedTextView) childView;
                            // 在选定item 后将其他item的颜色恢复到默认
                            priceList.setItemChecked(position, false);
                            // 恢复默认的颜色
                            item.setTextColor(Color.parseColor("#393939"));
                        }
                    }
                    // Clears the custom min/max boxes so a preset and custom text are not shown at
                    // the same time.
                    priceFilterView.clearInputs();
                    SearchFilterModel filterModel = priceAdapter.getItem(position);
                    selectedPrice = filterModel.getValue();
                    // Saved before the events below are posted, so subscribers that read
                    // preferences already see the new value.
                    PriceFilterView.savePrice(selectedPrice);

                    // 设置选中item的颜色
                    if (view instanceof CheckedTextView) {
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ff6b23"));
                    }

                    // Rebinding runs convert again, which recolours every row from the new
                    // selectedPrice.
                    priceAdapter.notifyDataSetChanged();

                    // 没有自定义的状态了
                    PriceFilterView.saveCustomFlag(false);
                    // This fragment also receives the event and re-reads the custom flag, which
                    // saveCustomFlag(false) has already reset.
                    EventDispatcher.post(new PriceRangeEvent(selectedPrice));
                    EventDispatcher.post(new PriceRefreshEvent());
                }
            }
        });

    }

    /**
     * 价格筛选项的 Loader
     *
     * @see LoaderManager.LoaderCallbacks#onCreateLoader(int, Bundle)
     */
    @Override
    public ModelLoader<List<SearchFilterModel>> onCreateLoader(int id, Bundle args) {
        // Queries SearchFilterModel rows whose filter_name column equals "price", with no
        // projection and no sort order.
        return new ModelLoader<List<SearchFilterModel>>(
                getActivity(), ContentProvider.createUri(SearchFilterModel.class, null), null,
                "filter_name=? ",
                new String[]{"price"},
                null);
    }

    // 价格
    @Override
    public void onLoadFinished(Loader<List<SearchFilterModel>> loader, List<SearchFilterModel> data) {
        // Each load replaces the whole list, so a change in the underlying rows reloads every
        // preset.
        priceAdapter.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SearchFilterModel>> loader) {
        // Empties the adapter when the loader is reset, so no rows from stale data remain.
        priceAdapter.clear();
    }

    @Override
    public void onEventMainThread(FilterEvent event) {
        // Only a price-type filter event triggers a redraw; other filter types are ignored.
        if (event.getType() == FilterHeaderController.FilterType.FILTER_PRICE) {
            priceAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PriceRangeEvent event) {
        // Re-reads the flag because the event may come from a custom submit (flag true) or a
        // preset tap (flag false).
        customPriceActive = PriceFilterView.isCustomPrice();
        priceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // Dismisses the soft keyboard opened by the custom price boxes when the fragment is
            // hidden; when it is shown again, the panel is re-expanded.
            hideKeyboard(getView());
        } else {
            isReady();
        }
    }

    private void hideKeyboard(View view) {
        // Uses the window token of the fragment's root view passed in from onHiddenChanged.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void isReady() {

        // Expands the panel only if it is in any other state, so repeated calls cause no extra
        // state change.
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    private void setupSlidingPanel(View view) {
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            // Both the collapsed and hidden callbacks post a price refresh; the other callbacks do nothing.
            @Override
            public void onPanelCollapsed(View panel) {
                // 触发价格刷新
                EventDispatcher.post(new PriceRefreshEvent());
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View view) {
                // 触发价格刷新
                EventDispatcher.post(new PriceRefreshEvent());
            }
        });

        // Tapping the faded area outside the panel posts FILTER_NONE as the filter type.
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }
        });
    }

    @Override
    protected String[] getTrackingArgs() {
        // Returns null, so no tracking arguments are supplied for this page.
        return null;
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.ZD_RECOMMEND_PRICE_FILTER;
    }

    private void trackPageShow() {
        Map<String, String> params = new HashMap<>();
        // Logs the show event together with the currently selected cities from
        // ZDRecommendRepository.
        params.put("search_city", ZDRecommendRepository.getSelectedCities());
        StatisticUtils.logEventWithParams(
                "goodcar_recommend_price_filter_show", params);
    }
}
