/*
 * Builds the "more" filter screen from three binders: a grid panel with one grid per filter type,
 * a colour group and a range binder. All three share one FilterPresenter as their callback, so
 * they edit a copy of the FilterManager filter rather than the committed one. The confirm button
 * applies that copy. A FilterEvent of type FILTER_MORE replaces the copy with a fresh one, and the
 * presenter reports the matching car count through updateCount.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buylist.filter.FilterGridPanel;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.event.FilterEvent;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.price.FilterItemGroup;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 筛选列表更多筛选页面 fragment
 *
 */
public class MoreFilterFragment extends RouteFragment implements FilterPresenter.FilterView {
    private static final String ARG_KEY = "more_param";
    /**
     * Shared by every binder and by the confirm button, so all edits go into one working filter.
     */
    private final FilterMoreCallback presenter = new FilterPresenter();
    /**
     * These binders are created in onViewCreated before attachView, because showOptions and
     * showFilter use them as soon as the view is attached.
     */
    private FilterItemGroup colorFilter;
    private RangeFilterBinder otherFilter;
    private FilterGridPanel buyListFilter;
    private TextView filterCountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_filter_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 项筛选数量
        filterCountTextView = (TextView) view.findViewById(R.id.list_filter_more_info);

        // buy list filter
        final List<FilterGridPanel.GridConfig> gridConfigs = new ArrayList<>();
        // Each entry ties a filter type to the container for its items and an array of view ids.
        // Special tags also pass their own item layout, while the other types use the constructor
        // without one.
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_LEVEL,
                R.id.more_filter_level_items,
                new int[]{
                        R.id.more_filter_level_title,
                        R.id.more_filter_level_items
                }
        ));
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_SPECIAL_TAGS,
                R.id.more_filter_special_tags_items,
                R.layout.list_filter_more_special_tags_item,
                new int[]{
                        R.id.more_filter_special_tags_divider,
                        R.id.more_filter_special_tags_title,
                        R.id.more_filter_special_tags_items
                }
        ));
        // 变速箱类型
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_GEARBOX,
                R.id.more_filter_gearbox_items,
                new int[]{
                        R.id.more_filter_gearbox_items,
                        R.id.more_filter_gearbox_divider,
                        R.id.filter_gearbox_title
                }
        ));
        // 环保标准
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_EMISSION,
                R.id.more_filter_emission_items,
                new int[]{
                        R.id.more_filter_emission_items,
                        R.id.more_filter_emission_divider,
                        R.id.more_filter_emission_title
                }
        ));
        // 生产国别
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_BRAND_COUNTRY,
                R.id.more_filter_country_items,
                new int[]{
                        R.id.more_filter_country_items,
                        R.id.more_filter_country_divider,
                        R.id.more_filter_country_title
                }
        ));
        // 燃料类型
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_FUEL_TYPE,
                R.id.more_filter_fuel_items,
                new int[]{
                        R.id.more_filter_fuel_items,
                        R.id.more_filter_fuel_divider,
                        R.id.more_filter_fuel_title
                }
        ));
        // 驱动方式
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_DRIVE,
                R.id.more_filter_drive_items,
                new int[]{
                        R.id.more_filter_drive_items,
                        R.id.more_filter_drive_divider,
                        R.id.more_filter_drive_title
                }
        ));
        //car_load 座位数量
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_CAR_LOAD,
                R.id.more_filter_seat_items,
                new int[]{
                        R.id.more_filter_seat_items,
                        R.id.more_filter_seat_divider,
                        R.id.more_filter_seat_title
                }
        ));
        //star_config 最高配置
        gridConfigs.add(new FilterGridPanel.GridConfig(
                Filter.FilterType.FILTER_STAR_CONFIG,
                R.id.more_filter_star_items,
                new int[]{
                        R.id.more_filter_star_items,
                        R.id.more_filter_star_divider,
                        R.id.more_filter_star_title
                }
        ));
        // Built only after the list holds all nine grid entries.
        buyListFilter = new FilterGridPanel(
                view,
                getActivity(),
                presenter,
                gridConfigs
        );

        // color filter
        final List<CheckedFilterBinder.FilterOption> colorFilterOptions = new ArrayList<>();
        colorFilterOptions.add(new CheckedFilterBinder.FilterOption(
                Filter.FilterType.FILTER_COLOR
        ));
        colorFilter = new FilterItemGroup(
                getActivity(),
                view,
                presenter,
                colorFilterOptions);

        otherFilter = new RangeFilterBinder(getActivity(), view, presenter);
        // 添加事件
        view.findViewById(R.id.confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commits the working filter to FilterManager and closes the tab; leaving
                        // without confirming commits nothing.
                        presenter.apply();
                    }
                });

        // init presenter
        EventDispatcher.register(this);
        presenter.attachView(this);
        presenter.onFilterLoaded(FilterManager.getInstance().copyFilter());
    }

    public void onEventMainThread(FilterEvent event) {
        // Only the "more" tab reloads, and a reload starts from a fresh copy, so edits that were
        // never confirmed are lost.
        if (event.getType() == FilterHeaderController.FilterType.FILTER_MORE) {
            presenter.onFilterLoaded(FilterManager.getInstance().copyFilter());
        }
    }

    private void setInfoText(int totalCars) {
        filterCountTextView.setText(FilterNotice.buildNoticeText(totalCars));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
        presenter.detachView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventDispatcher.unregister(this);
        presenter.detachView();
    }

    public static MoreFilterFragment newInstance(Bundle param) {
        // A null param is stored as an empty Bundle under ARG_KEY.
        final MoreFilterFragment fragment = new MoreFilterFragment();
        final Bundle args = new Bundle();
        args.putBundle(ARG_KEY, param == null ? new Bundle() : param);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void updateCount(int totalCars) {
        setInfoText(totalCars);
    }

    @Override
    public void showFilter(@NonNull Filter composer) {
        colorFilter.refresh();
        otherFilter.applyFilter(composer);
        buyListFilter.refreshAll();
    }

    @Override
    public void showOptions(@NonNull Map<Filter.FilterType, List<ColorFilter>> options) {
        buyListFilter.updateOptions(options);
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"更多筛选页", "more_filter_page"};
    }

    @Override
    @NonNull
    public com.zaldevan.carapp.model.pagetype.PageId getPageId() {
        return com.zaldevan.carapp.model.pagetype.PageId.MORE_FILTER;
    }
}
