/*
 * Binds a set of CheckedTextView options to a FilterActionCallback and keeps their checked state
 * in step with it. Each option is keyed by its view id in a SparseArray. The constructor finds
 * each view, attaches one shared click listener and reads the initial state. refreshChecks
 * re-reads the selected state from the callback for every view. A click updates the callback, then
 * either toggles that one view or refreshes them all, depending on FilterOption.toggleOnly, and
 * finally reports an analytics event.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.infoc.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class CheckedFilterBinder {

    private final List<CheckedTextView> checkViews;
    @NonNull
    private final Context context;
    @NonNull
    private final FilterActionCallback callback;
    @NonNull
    private SparseArray<ColorFilter> options;
    @NonNull
    private FilterOption viewOptions;

    public CheckedFilterBinder(@NonNull Context context,
                               @NonNull View filterView,
                               @NonNull FilterActionCallback callback,
                               @NonNull SparseArray<ColorFilter> options,
                               @NonNull FilterOption viewOptions) {
        this.callback = callback;
        this.checkViews = new ArrayList<>();
        this.context = context;
        this.options = options;
        this.viewOptions = viewOptions;
        bindViews(filterView);
        refreshChecks();
    }

    private void bindViews(View filterView) {
        CheckClickListener checkClickListener = new CheckClickListener(callback);
        for (int i = 0; i < options.size(); i++) {
            // Every key in options must be the id of a CheckedTextView inside filterView. A
            // missing id returns null, and setOnClickListener then throws.
            CheckedTextView view = (CheckedTextView) filterView.findViewById(options.keyAt(i));
            view.setOnClickListener(checkClickListener);
            checkViews.add(view);
        }
    }

    public void refreshChecks() {
        for (CheckedTextView view : checkViews) {
            ColorFilter colorFilter = options.get(view.getId());
            // The checked state comes from the callback, not from the view's own toggle history.
            if (callback.isFilterValueSelected(colorFilter.getType(), colorFilter.getValue())) {
                view.setChecked(true);
            } else {
                view.setChecked(false);
            }
        }
    }

    private class CheckClickListener implements View.OnClickListener {
        @NonNull
        private final FilterActionCallback callback;

        public CheckClickListener(@NonNull FilterActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof Checkable) {
                // CheckedTextView does not toggle itself on click, so this is the state the view
                // showed before the tap.
                boolean checked = ((Checkable) v).isChecked();
                ColorFilter colorFilter = options.get(v.getId());
                if (checked) {
                    callback.onFilterValueSelected(colorFilter.getType(), colorFilter.getValue());
                } else {
                    // In exclusive mode the whole type is cleared first, so the new info replaces
                    // any other option of the same type.
                    if (!viewOptions.toggleOnly) {
                        callback.onFilterCleared(colorFilter.getType());
                    }
                    callback.onFilterInfoSet(
                            colorFilter.getType(),
                            colorFilter.getValue(),
                            new FilterInfo(colorFilter.getLabel())
                    );
                }
                // Toggle mode flips only the tapped view. Exclusive mode re-reads every view from
                // the callback, so the previously chosen option unchecks.
                if (viewOptions.toggleOnly) {
                    ((Checkable) v).toggle();
                } else {
                    refreshChecks();
                }

                // The event name has the form more_filter_checked_<type>_<value>. It is sent both
                // to the analytics agent and to EventTracker.
                String event = "more_filter_checked_" + colorFilter.getType()
                        + "_" + colorFilter.getValue();
                com.umeng.analytics.MobclickAgent.onEvent(context, event);
                new EventTracker(event).report();
            }
        }
    }

    public static class FilterOption {
        public Filter.FilterType type;
        /**
         * 选项是否只作为一个简单的开关使用
         * 如果为false，则选中其一后，其他选项将会被清空，选项的值将变为所选项
         */
        public boolean toggleOnly = true;

        public FilterOption(Filter.FilterType type, boolean toggleOnly) {
            this.type = type;
            this.toggleOnly = toggleOnly;
        }

        public FilterOption(Filter.FilterType type) {
            // A FilterOption built with only a type defaults to toggle mode.
            this(type, true);
        }
    }

}
