/*
 * Shows the brand and series filter inside a sliding panel, handing the base fragment one callback
 * for the brand list and one for the series list. Brand and series choices are stored in the
 * BrandFilterController, then committed through FilterManager. After each commit, a
 * FilterTypeEvent with FILTER_NONE is posted to close the filter tab. Collapsing the panel or
 * clicking its faded area posts the same event. Each time the fragment is shown again it reloads
 * the current filter, refreshes the selection and expands the panel.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.library.slidinguppanel.SlidingUpPanelLayout;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandFilterController;
import com.zaldevan.carapp.ui.fragment.filter.brand.BrandListView;
import com.zaldevan.carapp.ui.fragment.filter.brand.SeriesListView;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.stats.agent.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选列表界面品牌筛选 fragment
 *
 */
public class BrandFilterFragment extends BaseFilterFragment {
    private static final String TAG = BrandFilterFragment.class.getSimpleName();

    /**
     * Assigned in setupPanel during onViewCreated and read by expandPanel, so it is null before
     * the view exists.
     */
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Created with the fragment and kept across hide and show, so it holds the brand and series
     * choices that getSelectedValue and getDefaultValue report.
     */
    @NonNull
    private BrandFilterController presenter = new BrandFilterController();

    public static BrandFilterFragment newInstance() {
        return new BrandFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_filter_brand, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupPanel must run first because expandPanel reads slidingLayout. reloadFilter runs
        // before initViews, so getDefaultValue and getSelectedValue see the current filter when
        // the views are built.
        setupPanel(view);
        presenter.reloadFilter();
        initViews(view);
        expandPanel();
    }

    /**
     * A hidden fragment keeps its views, so returning to it needs an explicit reload to pick up
     * filter changes made on other screens before refreshSelection redraws the marks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 显示的时候重新加载筛选条件
            presenter.reloadFilter();
            refreshSelection();
            expandPanel();
        }
    }

    @Override
    public String[] getBrandNames() {
        // 热销加上常拍的品牌
        return new String[]{"top_brands", "brand"};
    }

    @Override
    public String[] getSeriesNames() {
        return new String[]{"brand_type_hot", "brand_type_common"};
    }

    @Override
    public boolean showAllOption() {
        return true;
    }

    /**
     * 品牌列表对应的回调
     */
    @Override
    public BrandListView.BrandListListener createSeriesCallback() {
        return new BrandListCallback();
    }

    /**
     * 车系列表对用的回调
     */

    @Override
    public SeriesListView.SeriesListener createItemCallback() {
        return new BrandSeriesCallback();
    }

    @Override
    public String getSelectedValue() {
        return presenter.getSeriesDesc();
    }

    @Override
    public String getDefaultValue() {
        return presenter.getBrandDesc();
    }

    /**
     * The controller writes its brand and series first so that commitFilters includes them; the
     * FILTER_NONE event then closes the tab, as the panel callbacks do.
     */
    public void applyFilter() {
        presenter.applyFilter();
        FilterManager.getInstance().commitFilters();
        EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
    }

    /**
     * Supplies the brand list's selection check, header, section titles and the lookup of series
     * when a brand row is tapped.
     */
    private class BrandListCallback implements BrandListView.BrandListListener {

        @Override
        public boolean matchesSection(String section) {
            // 品牌列表是否是选中的
            return isValueSelected(section);
        }

        @Override
        public void onScrolled(int position) {
            onContentScrolled(position);
        }

        @Override
        public View getHeaderView() {
            View headerView = inflater.inflate(R.layout.major_list_view_brand_series_header, null, false);
            // The header row means "all brands", so it clears the series before the brand and
            // applies, leaving no brand restriction in the committed filter.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtils.logEvent("buy_list_click_filter_all_brand");
                    resetSeries();

                    presenter.clearSeries();
                    presenter.clearBrand();
                    applyFilter();
                }
            });
            return headerView;
        }

        @Override
        public View createItemView() {
            return BrandFilterFragment.this.createItemView();
        }

        @Override
        public void bindHeader(View headerView, String section) {
            bindSeriesItem(headerView, section);
        }

        @Override
        public void onBrandSelected(int position, String brand, String section) {
            // Stays null when brandData is missing or the tapped name is unknown, and
            // withAllSeriesFallback then receives null.
            List<String> series = null;
            if (brandData != null) {
                // Rows in the hot section are looked up by brand and log their position. Rows in
                // other sections are looked up by type using the same name, and because of the
                // else-if a hot row never falls back to the type lookup.
                if (TextUtils.equals(section, hotWordText)) {
                    if (brandData.containsBrand(brand)) {
                        series = brandData.getSeriesForBrand(brand);
                    }
                    Map<String, String> param = new HashMap<>();
                    param.put("brand_position", String.valueOf(position));
                    Analytics.onEvent(getActivity(), "buy_list_click_filter_hotbrand", param);

                } else if (brandData.containsType(brand)) {
                    series = brandData.getSeriesForType(brand);
                }
            }
            List<String> seriesFull = withAllSeriesFallback(series);
            setIndexItems(seriesFull);
            // 品牌点击统计
            new EventTracker("buy_list_brand_series_click")
                    .put("brand", brand)
                    .put("section", section)
                    .send();
        }

        @Override
        public void bindSection(TextView sectionTV, String section) {
            // The hot section gets a localized title and firstHeaderTextSize, while every other
            // section shows its own key as its title at commonHeaderTextSize.
            if (TextUtils.equals(section, hotWordText)) {
                sectionTV.setText(DisplayUtils.getString(R.string.list_filter_brand_hot));
                sectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, firstHeaderTextSize);
            } else {
                sectionTV.setText(section);
                sectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonHeaderTextSize);
            }
        }

        @Override
        public boolean shouldAnimate() {
            return true;
        }
    }

    /**
     * Handles taps in the series list, which commit at once instead of waiting for a confirm
     * button.
     */
    private class BrandSeriesCallback implements SeriesListView.SeriesListener {
        @Override
        public void onSeriesClick(int position, String series) {
            String section = getSeriesTitle();
            // The brand comes from the base fragment's current selection, so it is the brand row
            // tapped before this series row.
            String brand = getSelectedSeries();

            if (TextUtils.equals(section, hotWordText)) {
                Map<String, String> param = new HashMap<>();
                // Joins the list's scroll offset and the tapped position with a dash, so offset 3
                // and position 5 give "3-5".
                param.put("brand_series_position", String.valueOf(getSeriesScrollOffset()) + "-" + String.valueOf(position));
                Analytics.onEvent(getActivity(), "buy_list_click_filter_hotbrand", param);
            }
            // 车系点击统计
            new EventTracker("buy_list_brand_series_click")
                    .put("brand", brand)
                    .put("car_series", series)
                    .put("section", section)
                    .send();

            // The brand is set before the series. Tapping the "all series" entry clears the
            // series, so the filter keeps only the brand.
            presenter.setBrand(brand);
            if (TextUtils.equals(series, allSeriesText)) {
                presenter.clearSeries();
            } else {
                presenter.setSeries(series);
            }
            applyFilter();
        }

        @Override
        public boolean isSelected(int position, String series) {
            // Highlights rows only while a series list is showing. With no series chosen, the
            // description is empty and only position 0, the first entry, is marked; otherwise the
            // row whose text equals the chosen series is marked.
            return isSeriesSelected() && (
                    // 未选车系时选中第一项
                    (TextUtils.isEmpty(getSelectedValue()) && position == 0)
                            // 车系与已选车系一致
                            || TextUtils.equals(getSelectedValue(), series));
        }

        @Override
        public boolean shouldAnimate() {
            return true;
        }
    }

    /**
     * 展开面板
     */
    private void expandPanel() {
        // Only changes the state when the panel is not already expanded, so a repeat call does
        // nothing.
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * 设置面板可以拖拽，并在拖拽关闭之后产生事件
     */
    private void setupPanel(View view) {
        // Stores the panel for expandPanel and wires the two ways of dismissing it: sliding it
        // closed and clicking the faded area.
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            // Closing the panel by sliding counts as leaving the filter, so the tab is told to
            // hide this fragment.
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
        return new String[]{"品牌筛选页", "brand_filter_page"};
    }

    @Override
    @NonNull
    public com.zaldevan.carapp.model.pagetype.PageId getPageId() {
        return com.zaldevan.carapp.model.pagetype.PageId.BRAND_FILTER;
    }
}
