/*
 * Shows the currently applied filters as a row of buttons and supplies readable names for their
 * values. bindView must run before refresh: it builds the adapter, which hides the whole container
 * when the list is empty, and starts a loader that reads SearchFilterModel rows into the static
 * filterDescCache. collectFilterInfos walks every filter type except city, fills missing
 * descriptions from that cache or else from FilterLabelCache, and returns them as one flat list.
 * Tapping a button adds that filter to FilterManager again and commits the filter set.
 */
package com.zaldevan.carapp.carlistpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterLabelCache;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果控制类.
 */
public class FilterResultController {
    /**
     * 缓存的Filter名称和其Type映射关系.
     */
    @NonNull
    public static Map<Filter.FilterType, Map<String, String>> filterDescCache = new HashMap<>();
    /**
     * Filter names bound to the eight placeholders of the loader's selection, so the array length
     * must match the eight question marks in the query.
     */
    private final String[] filterLoaderNames = new String[]{
            "special_tags", "level", "age", "mileage",
            "gearbox", "displacement", "emission",
            "car_color"
    };
    private Activity activity;
    private Fragment fragment;
    private BaseListAdapter<FilterInfo> resultAdapter;
    private ViewGroup container;
    private AutoFeedLineViewGroup filterResultGroup;
    private FilterLoaderCallbacks loaderCallbacks;

    /**
     * 构造函数.
     *
     * @param activity activity
     * @param fragment fragment
     */
    public FilterResultController(@NonNull Activity activity, @NonNull Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * 绑定视图.
     *
     * @param parent 父视图
     */
    public void bindView(@NonNull ViewGroup parent) {
        container = parent;
        filterResultGroup = (AutoFeedLineViewGroup) container.findViewById(R.id.list_filter_result_aflvg);
        resultAdapter = new BaseListAdapter<FilterInfo>(activity, R.layout.list_filter_result_btn_layout2) {
            @Override
            protected void convert(ItemViewHolder holder, final FilterInfo info) {
                // Items missing a value, description or type are not filled in by convert and get
                // no click listener.
                if (info != null && !TextUtils.isEmpty(info.filterValue)
                        && !TextUtils.isEmpty(info.filterDesc)
                        && !TextUtils.isEmpty(info.filterType)) {
                    final Filter.FilterType filterType = FilterParser.typeOf(info.filterType);
                    holder.setText(R.id.list_filter_result_param_btn, info.filterDesc);
                    holder.setOnClickListener(R.id.list_filter_result_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilterManager filterManager = FilterManager.getInstance();
                            // Adds the tapped filter to FilterManager with its own value and info,
                            // then commits the filter set once any brand-related cleanup is done.
                            filterManager.addFilter(filterType, info.filterValue, info);
                            //点击品牌搜索头 需要把车系筛选项清空
                            if (filterType == Filter.FilterType.FILTER_BRAND) {
                                filterManager.removeFilterType(Filter.FilterType.FILTER_CAR_SERIES);
                            }
                            filterManager.commitFilters();
                        }
                    });
                }
            }

            @Override
            public void setItems(List<FilterInfo> items) {
                // A null or empty list collapses the whole parent container; any item makes it
                // visible again before the adapter gets the items.
                if (items == null || items.size() == 0) {
                    setContainerHidden(true);
                } else {
                    setContainerHidden(false);
                }
                // 设置内容
                super.setItems(items);
            }
        };
        filterResultGroup.setAdapter(resultAdapter);

        // 初始化筛选项名称加载器
        loaderCallbacks = new FilterLoaderCallbacks();
        // Registers the name loader on the fragment's LoaderManager; its results arrive in
        // FilterLoaderCallbacks and fill filterDescCache.
        fragment.getLoaderManager().initLoader(3, null, loaderCallbacks);
    }

    /**
     * 获取当前搜索条件首页显示结果.
     *
     * @return 结果
     */
    @NonNull
    public static List<FilterInfo> collectFilterInfos() {
        // 搜索条件显示在首页搜索结果中
        List<FilterInfo> list = new ArrayList<>();
        FilterManager filterManager = FilterManager.getInstance();
        for (Filter.FilterType type : FilterManager.ALL_TYPES) {
            Map<String, FilterInfo> infos = filterManager.getFilterInfos(type);
            // City filters are left out of the button row.
            if (infos != null && type != Filter.FilterType.FILTER_CITY) {
                Map<String, String> cache = filterDescCache.get(type);
                for (FilterInfo info : infos.values()) {
                    // Descriptions are written into the FilterInfo objects held by FilterManager,
                    // so once a value has a name it is not looked up again; a value missing from
                    // filterDescCache falls back to FilterLabelCache.
                    if (TextUtils.isEmpty(info.filterDesc)) {
                        if (cache != null) {
                            info.filterDesc = cache.get(info.filterValue);
                        }
                        if (TextUtils.isEmpty(info.filterDesc)) {
                            info.filterDesc =
                                    FilterLabelCache.getInstance().getDisplayText(type, info.filterValue);
                        }
                    }
                }
                // Order follows FilterManager.ALL_TYPES and, within a type, the iteration order of
                // the map FilterManager returns.
                list.addAll(infos.values());
            }
        }
        return list;
    }

    /**
     * 更新选择的过滤条件.
     */
    public void refresh() {
        // Does nothing until bindView has created the adapter and found the button group.
        if (resultAdapter != null && filterResultGroup != null) {
            resultAdapter.setItems(collectFilterInfos());
            filterResultGroup.refresh();
        }
    }

    /**
     * 隐藏或显示容器.
     *
     * @param hidden 是否隐藏
     */
    private void setContainerHidden(boolean hidden) {
        // Hides the parent given to bindView, not only the button group.
        container.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private class FilterLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            populateCache((Loader<List<SearchFilterModel>>) loader, (List<SearchFilterModel>) data);
        }

        @Override
        public Loader<List<SearchFilterModel>> onCreateLoader(int id, Bundle args) {
            // Keeps only rows whose value is non-empty and whose filter_name is one of
            // filterLoaderNames.
            return new ModelLoader<>(activity, ContentProvider.createUri(SearchFilterModel.class, null), null,
                    "value is not null and value<>'' and filter_name in(?,?,?,?,?,?,?,?) ", filterLoaderNames, null);
        }

        public void populateCache(Loader<List<SearchFilterModel>> loader, List<SearchFilterModel> models) {
            // Rebuilds the cache from scratch on every load, so names from an earlier load are
            // dropped; a null result leaves it empty.
            filterDescCache.clear();
            if (models != null) {
                for (SearchFilterModel model : models) {
                    String desc = model.getName();
                    String filterValue = model.getValue();
                    Filter.FilterType type = FilterParser.typeOf(model.getFilterName());
                    // Rows whose filter name parses to FILTER_NONE or FILTER_COMPOSER are skipped;
                    // if one type has a value twice, the last name read wins.
                    if (type == Filter.FilterType.FILTER_NONE || type == Filter.FilterType.FILTER_COMPOSER) {
                        continue;
                    }
                    Map<String, String> cache = filterDescCache.get(type);
                    if (cache == null) {
                        cache = new HashMap<>();
                        filterDescCache.put(type, cache);
                    }
                    cache.put(filterValue, desc);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Clearing on reset drops names taken from data the loader no longer holds.
            filterDescCache.clear();
        }
    }
}
