/*
 * Wires each configured grid in the inflated root to its own option adapter, and keeps optional
 * label views per filter type so those labels can be hidden when that type has no options. The
 * constructor builds everything up front from the GridConfig list. Two maps keyed by filter type
 * hold the state: one for adapters and one for label views. Callers then push fresh option data
 * through updateOptions, which refills every registered grid and toggles its labels. refreshAll
 * only redraws the grids.
 */
package com.zaldevan.carapp.business.buylist.filter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.ui.fragment.filter.ColorFilter;
import com.zaldevan.carapp.ui.fragment.filter.FilterActionCallback;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterGridPanel {

    /**
     * One adapter per filter type; because put replaces, a second config with the same type leaves
     * only the last grid reachable for updates and refreshes.
     */
    private final Map<FilterType, FilterOptionAdapter> adapters = new ArrayMap<>();

    /**
     * Only types whose label list was non-empty at registration get an entry here.
     */
    private final Map<FilterType, List<View>> extraViews = new ArrayMap<>();

    public FilterGridPanel(View root,
                           Activity context,
                           FilterActionCallback selector,
                           @NonNull List<GridConfig> configs) {
        for (GridConfig gridConfig : configs) {
            // The cast requires each configured grid id to name a SimpleGridLayout inside root.
            SimpleGridLayout gridLayout = (SimpleGridLayout) root.findViewById(gridConfig.getGridViewId());
            // The adapter gets the config's checkable flag but not its item layout id, so it falls
            // back to its own default item layout.
            FilterOptionAdapter fd =
                    new FilterOptionAdapter(context, selector, gridConfig.isCheckable());
            gridLayout.setAdapter(fd);
            // Null when the config has no label ids, which register then treats as no labels.
            List labels = findViews(root, gridConfig.getLabelViewIds());

            register(gridConfig.getFilterType(), fd, labels);
        }
    }


    /**
     * Returns null only for a null id array; otherwise the list has one entry per id, in the same
     * order as the ids, so an empty array gives an empty list.
     */
    @Nullable
    public static List<View> findViews(View root, int... ids) {
        List<View> labels;
        if (ids == null) {
            labels = null;
        } else {
            labels = new ArrayList<>();
            for (int id : ids) {
                labels.add(root.findViewById(id));
            }
        }
        return labels;
    }

    private void register(FilterType type,
                          FilterOptionAdapter adapter,
                          @Nullable List<View> labeViews) {
        adapters.put(type, adapter);
        // Null or empty label lists are skipped, so updateOptions never touches labels for that
        // type.
        if (!CollectionUtils.isEmpty(labeViews)) {
            extraViews.put(type, labeViews);
        }
    }

    public void refreshAll() {
        // Each adapter's getView re-reads the checked state from the selector, so this redraw is
        // what brings the grids in line with the current selection.
        for (FilterOptionAdapter adapter : adapters.values()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refills every registered grid from data; a type missing from data gets null, which the
     * adapter turns into an empty grid.
     */
    public void updateOptions(@NonNull Map<FilterType, List<ColorFilter>> data) {
        for (Map.Entry<FilterType, FilterOptionAdapter> entry : adapters.entrySet()) {
            List<ColorFilter> option = data.get(entry.getKey());
            entry.getValue().setOptions(option);
        }

        for (Map.Entry<FilterType, List<View>> entry : extraViews.entrySet()) {
            if (!CollectionUtils.isEmpty(entry.getValue())) {
                // Labels follow the options: for example, data holding three brand options and no
                // city entry shows the brand labels and hides the city labels.
                int visibility = CollectionUtils.isEmpty(data.get(entry.getKey())) ? View.GONE : View.VISIBLE;
                for (View view : entry.getValue()) {
                    view.setVisibility(visibility);
                }
            }
        }
    }



    /**
     * Describes one grid: which view to bind, which filter type feeds it, whether items toggle
     * independently, and which label views belong to it.
     */
    public static class GridConfig {
        private final int gridViewId;

        private final FilterType filterType;

        private final int itemLayoutId;

        private final boolean checkable;

        private final int[] labelViewIds;

        public GridConfig(FilterType type, int viewId, int layoutId, boolean checkable, int[] labelViewIds) {
            this.gridViewId = viewId;
            this.filterType = type;
            this.itemLayoutId = layoutId;
            this.labelViewIds = labelViewIds;
            this.checkable = checkable;
        }

        /**
         * Defaults to a checkable grid, so several values of the type can be on at once.
         */
        public GridConfig(FilterType type, int viewId, int layoutId, int[] labelViewIds) {
            this(type, viewId, layoutId, true, labelViewIds);
        }

        /**
         * Also defaults the item layout to the shared filter item layout.
         */
        public GridConfig(FilterType type, int viewId, int[] labelViewIds) {
            this(type, viewId, R.layout.list_filter_more_level_item, labelViewIds);
        }

        public int getGridViewId() {
            return gridViewId;
        }

        public FilterType getFilterType() {
            return filterType;
        }

        public int getItemLayoutId() {
            return itemLayoutId;
        }

        public boolean isCheckable() {
            return checkable;
        }

        public int[] getLabelViewIds() {
            return labelViewIds;
        }
    }


}
