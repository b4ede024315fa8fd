/*
 * Base adapter for the inspection time grid. The constructor loads the day and availability labels
 * once, and the protected helpers render each slot. A subclass supplies convert and calls
 * bindTimeItem, bindSelection and getDayLabel for every item. Available slots show the selectable
 * label and plain time text. Unavailable slots show the unselectable label with struck-through
 * time text.
 */
package com.zaldevan.carapp.business.selladditional;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.DisplayUtils;

public abstract class InspectTimeAdapter extends BaseListAdapter<InspectTimeItem> {

    private final String todayLabel;

    private final String tomorrowLabel;

    private final String dayAfterTomorrowLabel;

    private final String selectableLabel;

    private final String unselectableLabel;

    @SuppressWarnings("Unused")
    public InspectTimeAdapter(Context context, @LayoutRes int resId) {
        super(context, resId);
        todayLabel = DisplayUtils.getString(R.string.today);
        tomorrowLabel = DisplayUtils.getString(R.string.tomorrow);
        dayAfterTomorrowLabel = DisplayUtils.getString(R.string.day_after_tomorrow);
        selectableLabel = DisplayUtils.getString(R.string.selectable);
        unselectableLabel = DisplayUtils.getString(R.string.unSelectable);
    }

    /**
     * Maps an offset from today to a label: 2 gives the day-after-tomorrow label, while a negative
     * offset or one above 2 falls back to today.
     */
    protected String getDayLabel(int dayOffset) {
        String dayLabel;
        switch (dayOffset) {
            case 0:
                dayLabel = todayLabel;
                break;
            case 1:
                dayLabel = tomorrowLabel;
                break;
            case 2:
                dayLabel = dayAfterTomorrowLabel;
                break;
            default:
                dayLabel = todayLabel;
                break;
        }
        return dayLabel;
    }

    /**
     * Disables the item view for unavailable slots and switches the state label to match.
     */
    protected void bindTimeItem(ItemViewHolder viewHolder, @NonNull InspectTimeItem item) {
        boolean enabled = item.isAvailable();
        View itemView = viewHolder.getItemView();
        itemView.setEnabled(enabled);
        viewHolder.setText(R.id.inspect_state, enabled ? selectableLabel : unselectableLabel);
        if (enabled) {
            viewHolder.setText(R.id.inspect_time, item.getTimeSlotLabel());
        } else {
            SpannableString timeSpannable = new SpannableString(item.getTimeSlotLabel());
            // The strikethrough spans the whole time label.
            timeSpannable.setSpan(new StrikethroughSpan(), 0, timeSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.setText(R.id.inspect_time, timeSpannable);
        }
    }

    /**
     * The selected state, the check icon and the state label are kept in step: the icon is shown
     * only when selected and the label only when not.
     */
    protected void bindSelection(ItemViewHolder viewHolder, boolean selected) {
        viewHolder.getItemView().setSelected(selected);
        viewHolder.setVisible(R.id.inspect_selected_icon, selected);
        viewHolder.setVisible(R.id.inspect_state, !selected);
    }
}
