/*
 * Drives the car-list filter header, a row of four tabs (sort, brand, price, more) that open
 * filter panels in a shared container, with at most one panel left shown after each switch. init()
 * must run first: it loads the sort captions, finds the views, fills headerItems and
 * headerIndexMap in matching order, wires tab clicks and registers for bus events. A tab click, a
 * FilterTypeEvent and onBackPressed all end in showFilter. showFilter records currentFilter, hides
 * every visible child fragment, shows or creates the chosen panel under its toString tag and
 * highlights its tab. A FilterSelectEvent rewrites one tab's caption and refreshes the header.
 */
package com.zaldevan.carapp.carlistpage;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.event.FilterSelectEvent;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.carlistpage.view.CarListFilterHeaderContainer;
import com.zaldevan.carapp.event.FilterEvent;
import com.zaldevan.carapp.event.VisibilityEvent;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.ui.fragment.filter.BrandFilterFragment;
import com.zaldevan.carapp.ui.fragment.filter.MoreFilterFragment;
import com.zaldevan.carapp.ui.fragment.filter.PriceFilterFragment;
import com.zaldevan.carapp.ui.fragment.filter.SortFilterFragment;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索头部.
 */
public class FilterHeaderController {
    //当前选择
    private FilterType currentFilter = FilterType.FILTER_NONE;
    //界面
    private CarListFilterHeaderContainer headerContainer;
    private View filterContainer;
    /**
     * Child fragment manager of the host fragment, so the filter panels live inside that fragment
     * rather than directly in the activity.
     */
    private FragmentManager fragmentManager;
    private FragmentActivity activity;
    private Fragment fragment;
    //标题文字,头部是会动态修改的
    @NonNull
    private List<HeaderItem> headerItems = new ArrayList<>();
    /**
     * Sort tab captions, filled by loadSortLabels; currentSortLabel returns one of these five.
     */
    private String sortTitle;
    private String sortPriceAscText;
    private String sortPriceDescText;
    private String sortPublishTimeText;
    private String sortMileageAscText;
    //头部适配器
    private CarListFilterHeaderContainer.Adapter headerAdapter = new CarListFilterHeaderContainer.Adapter() {
        @Override
        public int getCount() {
            return headerItems.size();
        }

        @Nullable
        @Override
        public HeaderItem getItem(int position) {
            // Out-of-range positions give null instead of throwing; with four tabs, -1 and 4 both
            // return null.
            if (position < 0 || position > getCount() - 1) {
                return null;
            }
            return headerItems.get(position);
        }
    };
    //筛选头部位置索引
    private Map<FilterType, Integer> headerIndexMap = new HashMap<>();
    /**
     * Kept as a field so the same subscriber instance registered in init can later be
     * unregistered.
     */
    private HeaderEventListener headerEventListener = new HeaderEventListener();

    /**
     * 构造函数.
     *
     * @param activity activity
     * @param fragment fragment
     */
    public FilterHeaderController(@NonNull FragmentActivity activity, @NonNull Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Captured once here; showFilter and getFilterFragment return early when it is null or
        // destroyed.
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    /**
     * Picks the sort tab caption from the FILTER_SORT and FILTER_SEQ values currently held by
     * FilterManager; if either is unset, the generic sortTitle is used.
     */
    private String currentSortLabel() {
        // 根据排序字段和升降序选择排序标签显示文案
        FilterManager filterManager = FilterManager.getInstance();
        FilterInfo sort = filterManager.getFilterInfo(Filter.FilterType.FILTER_SORT);
        FilterInfo seq = filterManager.getFilterInfo(Filter.FilterType.FILTER_SEQ);
        if (sort == null || seq == null) {
            return sortTitle;
        }
        // Any seq value other than exactly "asc", including null, is treated as descending.
        boolean asc = TextUtils.equals(seq.filterValue, "asc");
        if (TextUtils.equals(CarInfo.PRICE, sort.filterValue)) {
            return asc ? sortPriceAscText : sortPriceDescText;
        } else if (TextUtils.equals(sort.filterValue, CarInfo.PUBLISH_TIME)) {
            // Only four combinations have their own caption: price ascending, price descending,
            // publish time descending and mileage ascending. For example, publish time with "asc"
            // falls through to sortTitle.
            if (!asc) {
                return sortPublishTimeText;
            }
        } else if (TextUtils.equals(sort.filterValue, CarInfo.MILEAGE)) {
            if (asc) {
                return sortMileageAscText;
            }
        }
        return sortTitle;
    }

    /**
     * Called first in init so that currentSortLabel has non-null strings to return.
     */
    private void loadSortLabels() {
        Resources res = activity.getResources();
        sortTitle = res.getString(R.string.list_filter_sorttitle);
        sortPriceAscText = res.getString(R.string.list_filter_sort_price_order_by_asc);
        sortPriceDescText = res.getString(R.string.list_filter_sort_price_order_by_desc);
        sortPublishTimeText = res.getString(R.string.list_filter_sort_publish_time_order_by_desc);
        sortMileageAscText = res.getString(R.string.list_filter_sort_mileage_order_by_asc);
    }

    /**
     * 初始化.
     */
    public void init() {
        loadSortLabels();
        filterContainer = activity.findViewById(R.id.list_filter_container);
        headerContainer = (CarListFilterHeaderContainer) activity.findViewById(R.id.list_filter_headers);
        Resources res = activity.getResources();
        // Clearing first makes a repeated init rebuild the four tabs instead of appending a second
        // set.
        headerItems.clear();
        headerItems.add(new HeaderItem(FilterType.FILTER_SORT, currentSortLabel()));
        headerItems.add(new HeaderItem(FilterType.FILTER_BRAND, res.getString(R.string.list_filter_brandtitle)));
        headerItems.add(new HeaderItem(FilterType.FILTER_PRICE, res.getString(R.string.list_filter_pricetitle)));
        headerItems.add(new HeaderItem(FilterType.FILTER_MORE, res.getString(R.string.list_filter_more)));
        // These indices must mirror the insertion order of headerItems above; showFilter and the
        // FilterSelectEvent handler use them to reach the right tab.
        headerIndexMap.clear();
        headerIndexMap.put(FilterType.FILTER_SORT, 0);
        headerIndexMap.put(FilterType.FILTER_BRAND, 1);
        headerIndexMap.put(FilterType.FILTER_PRICE, 2);
        headerIndexMap.put(FilterType.FILTER_MORE, 3);
        headerContainer.setAdapter(headerAdapter);
        headerContainer.setOnItemClickListener(new CarListFilterHeaderContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the tab list.
                if (position >= 0 && position <= headerItems.size() - 1) {
                    FilterType type = headerItems.get(position).filterType;
                    //点击之前的状态,用以判断是展开filter还是隐藏
                    logFilterClick(type, type == currentFilter);
                    // Clicking the tab that is already open closes it by switching to FILTER_NONE;
                    // clicking any other tab switches to that tab's panel.
                    if (type != currentFilter) {
                        showFilter(type);
                    } else {
                        showFilter(FilterType.FILTER_NONE);
                    }
                }
            }
        });
        // From here on, FilterTypeEvent and FilterSelectEvent posts reach headerEventListener.
        EventDispatcher.register(headerEventListener);
    }

    /**
     * 更新点击事件.
     *
     * @param filterType   5个排序 Type 中的某一个
     * @param beforeToggle 切换之前的状态
     */
    private void logFilterClick(FilterType filterType, boolean beforeToggle) {
        // The analytics key is built from the type's toString. Closing the open price tab logs
        // "buy_filter_price_hide", and opening it logs "buy_filter_price"; the same key goes to
        // MobclickAgent and EventTracker.
        String hide = beforeToggle ? "_hide" : "";
        String key = "buy_filter_" + filterType + hide;
        MobclickAgent.onEvent(activity, key);
        new EventTracker(key).report();
    }

    /**
     * 选择filter.
     *
     * @param filterType filter显示类型
     */
    public void showFilter(@NonNull FilterType filterType) {
        // Does nothing once the activity is finishing or the child manager is gone, so no
        // transaction is started on a host that is being torn down.
        if (activity.isFinishing() || fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        // currentFilter changes before the transaction is built, so it reflects the request even
        // when no panel fragment is found.
        currentFilter = filterType;
        FragmentTransaction fm = fragmentManager.beginTransaction();
        fm.setCustomAnimations(R.anim.abc_slide_in_top, 0);
        String tag = filterType.toString();
        // VISIBLE is always posted first; GONE follows only when a panel fragment is actually
        // shown, so for FILTER_NONE only VISIBLE is sent.
        EventDispatcher.post(new VisibilityEvent(View.VISIBLE));
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // Hides every visible child fragment, whatever its type, so only the chosen panel is
            // visible after commit.
            for (Fragment f : fragments) {
                if (!f.isHidden()) {
                    fm.hide(f);
                }
            }
        }
        if (currentFilter != FilterType.FILTER_NONE) {
            Fragment fragment = getFilterFragment(currentFilter, tag);
            if (fragment != null) {
                // Panels are added once under their tag and afterwards only shown or hidden, which
                // lets getFilterFragment find and reuse them by tag.
                if (!fragment.isAdded()) {
                    fm.add(R.id.list_filter_container, fragment, tag);
                }
                fm.show(fragment);
                EventDispatcher.post(new VisibilityEvent(View.GONE));
                // Each opening of a panel also posts a FilterEvent for the chosen type with an
                // empty Bundle.
                EventDispatcher.post(new FilterEvent(currentFilter, new Bundle()));
            }
            int index = headerIndexMap.get(currentFilter);
            // Highlights the tab of the chosen type, e.g. FILTER_PRICE maps to index 2, the third
            // tab.
            headerContainer.setItemActivated(index);
        } else {
            // Closing all panels also removes the highlight from every tab.
            headerContainer.clearSelection();
        }
        // commitAllowingStateLoss lets the switch go through even after the host has saved its
        // state, at the cost of that change not being restored.
        fm.commitAllowingStateLoss();
    }

    /**
     * 获取Filter Fragment.
     *
     * @param filterType FilterType
     * @param tag        tag
     * @return Fragment
     */
    @Nullable
    public Fragment getFilterFragment(@NonNull FilterType filterType, String tag) {
        if (activity.isFinishing() || fragmentManager == null || fragmentManager.isDestroyed()) {
            return null;
        }
        // Reuses a fragment already added under this tag; a new one is created only when none
        // exists. FILTER_NONE creates nothing and returns null.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            switch (filterType) {
                case FILTER_SORT:
                    fragment = SortFilterFragment.newInstance(new Bundle());
                    break;
                case FILTER_BRAND:
                    fragment = BrandFilterFragment.newInstance();
                    break;
                case FILTER_PRICE:
                    fragment = PriceFilterFragment.newInstance(new Bundle());
                    break;
                case FILTER_MORE:
                    fragment = MoreFilterFragment.newInstance(new Bundle());
                    break;
                default:
                    // do nothing
                    break;
            }
        }
        return fragment;
    }

    /**
     * 从Bus上移除事件监听.
     */
    public void registerBus() {
        EventDispatcher.unregister(headerEventListener);
    }

    /**
     * 从Bus上反注册事件监听.
     */
    public void unregisterBus() {
        EventDispatcher.unregister(headerEventListener);
    }

    /**
     * 监听返回事件，处理选中状态.
     *
     * @return true: 消费该事件 false: 将事件传递给 Activity 进行处理
     */
    public boolean onBackPressed() {
        // With no panel open, the back press is left to the activity; otherwise it closes the open
        // panel and is consumed.
        if (currentFilter == FilterType.FILTER_NONE) {
            return false;
        }
        showFilter(FilterType.FILTER_NONE);
        return true;
    }

    public FilterType getCurrentFilter() {
        return currentFilter;
    }

    /**
     * The toString values double as fragment tags and as parts of analytics keys; FILTER_NONE maps
     * to the empty string.
     */
    public enum FilterType {
        FILTER_NONE, FILTER_SORT, FILTER_BRAND, FILTER_PRICE, FILTER_MORE;

        @Override
        public String toString() {
            switch (this) {
                case FILTER_SORT:
                    return "sort";
                case FILTER_BRAND:
                    return "brand";
                case FILTER_PRICE:
                    return "price";
                case FILTER_MORE:
                    return "more";
                default:
                    // do nothing
                    break;
            }
            return "";
        }
    }

    /**
     * 筛选头部事件监控.
     */
    private class HeaderEventListener {
        public void onEventMainThread(FilterTypeEvent event) {
            // Lets other components open or close a panel over the bus, with the same transaction
            // as a tab click but without the click logging.
            showFilter(event.type);
        }

        public void onEventMainThread(FilterSelectEvent event) {
            // Ignores events that arrive before init has bound the header; types without a tab,
            // such as FILTER_NONE, have no index and are skipped.
            if (headerContainer != null) {
                Integer index = headerIndexMap.get(event.type);
                if (index != null) {
                    // A null value blanks the tab caption to an empty string rather than restoring
                    // its default title.
                    headerItems.get(index).label = event.value == null ? "" : event.value;
                    headerContainer.refresh();
                }
            }
        }
    }

    /**
     * Tab model whose label is rewritten in place by FilterSelectEvent and read by the header
     * through the adapter.
     */
    public static class HeaderItem {
        public FilterType filterType;
        public String label;

        public HeaderItem(FilterType filterType, String label) {
            this.filterType = filterType;
            this.label = label;
        }
    }
}
