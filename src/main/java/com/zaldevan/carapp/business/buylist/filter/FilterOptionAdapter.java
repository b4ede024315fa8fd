/*
 * Supplies the cells of one filter grid, one CheckedTextView per option. It takes no selection
 * state of its own: each cell's checked state is asked from the callback every time it is bound.
 * Clicks are reported back through that callback and logged. The checkable flag picks the
 * behaviour: a checkable grid flips only the tapped cell, while a non-checkable grid clears the
 * type and redraws every cell so that only the new value shows as checked.
 */
package com.zaldevan.carapp.business.buylist.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.ui.fragment.filter.ColorFilter;
import com.zaldevan.carapp.ui.fragment.filter.FilterActionCallback;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionAdapter extends BaseAdapter {

    private final int itemLayoutId;

    @NonNull
    private final Context context;

    @NonNull
    private final FilterActionCallback selector;

    /**
     * Owned copy of the current options, replaced as a whole by setOptions; cell positions index
     * into it.
     */
    @NonNull
    private final List<ColorFilter> options = new ArrayList<>();

    private final boolean checkable;

    /**
     * Prefix of the click event name, which is completed with the option's type and value.
     */
    private final String checkedEventPrefix = "more_filter_checked_";

    public FilterOptionAdapter(@NonNull Context context,
                               @NonNull FilterActionCallback selector,
                               boolean checkable,
                               int itemLayoutId) {
        this.context = context;
        this.selector = selector;
        this.checkable = checkable;
        this.itemLayoutId = itemLayoutId;
    }

    public FilterOptionAdapter(@NonNull Context context,
                               @NonNull FilterActionCallback selector,
                               boolean checkable) {
        this(context, selector, checkable, R.layout.list_filter_more_level_item);
    }

    /**
     * Copies the given options rather than keeping the caller's list; null or empty clears the
     * grid. Either way the grid redraws.
     */
    public void setOptions(@Nullable List<ColorFilter> options) {
        this.options.clear();
        if (!CollectionUtils.isEmpty(options)) {
            this.options.addAll(options);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    public ColorFilter getOption(int pos) {
        return options.get(pos);
    }

    @Override
    public Object getItem(int pos) {
        return getOption(pos);
    }

    /**
     * Position doubles as the id, so ids are not stable across setOptions.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        // Reuses the recycled cell when there is one; otherwise it inflates without attaching,
        // since the grid attaches the cell itself.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        }

        ViewHolder holder;
        if (contentView.getTag() == null) {
            // The cast requires the item layout's root view to be a CheckedTextView.
            holder = new ViewHolder((CheckedTextView) contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        final ColorFilter filterOption = getOption(position);
        holder.getCheckedTextView().setText(filterOption.getLabel());
        // Checked state is recomputed from the callback on every bind, so a recycled cell never
        // keeps a stale check mark.
        holder.getCheckedTextView()
                .setChecked(selector.isFilterValueSelected(filterOption.getType(), filterOption.getValue()));
        // A new listener on each bind captures this position's option, so a recycled cell reports
        // its current option and not the one it showed before.
        holder.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read before any toggle below, so it is the state the user saw when
                // they tapped.
                boolean checked = ((Checkable) view).isChecked();
                if (checked) {
                    selector.onFilterValueSelected(filterOption.getType(), filterOption.getValue());
                } else {
                    // single-choice grids drop the previous value of this type first
                    if (!checkable) {
                        selector.onFilterCleared(filterOption.getType());
                    }
                    selector.onFilterInfoSet(filterOption.getType(),
                            filterOption.getValue(),
                            new FilterInfo(filterOption.getLabel()));
                }

                if (checkable) {
                    ((Checkable) view).toggle();
                } else {
                    // In single-choice mode the whole grid is redrawn, so every cell re-reads the
                    // callback and the previously checked value of this type shows as unchecked.
                    notifyDataSetChanged();
                }
                StatisticUtils.logEvent(checkedEventPrefix + filterOption.getType() + "_" + filterOption.getValue());
            }
        });

        return contentView;
    }

    /**
     * Caches the cell's CheckedTextView in the view tag, so rebinding needs no lookup.
     */
    private class ViewHolder {
        private final CheckedTextView checkedTextView;

        public ViewHolder(CheckedTextView ctv) {
            this.checkedTextView = ctv;
        }

        public CheckedTextView getCheckedTextView() {
            return checkedTextView;
        }
    }
}
