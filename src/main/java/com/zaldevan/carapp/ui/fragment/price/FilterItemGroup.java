/*
 * Builds one CheckedFilterBinder per filter option, in list order. Each binder gets the same
 * context, root view and callback, plus the color filters looked up by that option's type. refresh
 * then asks every binder to refresh its checks.
 */
package com.zaldevan.carapp.ui.fragment.price;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.ui.fragment.filter.CheckedFilterBinder;
import com.zaldevan.carapp.ui.fragment.filter.ColorFilter;
import com.zaldevan.carapp.ui.fragment.filter.FilterActionCallback;

import java.util.ArrayList;
import java.util.List;

public class FilterItemGroup {
    private List<CheckedFilterBinder> items = new ArrayList<>();

    public FilterItemGroup(@NonNull Context context, @NonNull View root,
                           @NonNull FilterActionCallback callback,
                           @NonNull List<CheckedFilterBinder.FilterOption> filters) {
        for (CheckedFilterBinder.FilterOption tempOption : filters) {
            items.add(new CheckedFilterBinder(context, root, callback, ColorFilter.getColorFilters(tempOption.type), tempOption));
        }
    }

    /**
     * With an empty option list there are no binders, so this does nothing.
     */
    public void refresh() {
        for (CheckedFilterBinder cfb : items) {
            cfb.refreshChecks();
        }
    }
}
