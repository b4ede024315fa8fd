/*
 * Binds three range bars, for age, mileage and displacement, to a FilterMoreCallback. It
 * translates between bar thumb indices and filter value strings of the form "low-high". Each bind
 * method styles its title, sets the indicator end labels, attaches a RangeChangeListener and
 * records a RangeBinder. applyFilter later pushes a Filter's stored values back onto every bar.
 * Age and mileage indices are the values themselves, except the last index, which stands for
 * "1000". Displacement indices map through a fixed option list.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterTextFormatter;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.view.rangebar.RangeBar;
import com.zaldevan.carapp.view.rangebar.RangeBarIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zaldevan.carapp.business.filter.Filter.FilterType.FILTER_DISPLACEMENT;
import static com.zaldevan.carapp.business.filter.Filter.FilterType.FILTER_MILEAGE;

public class RangeFilterBinder {

    @NonNull
    private final Context context;
    @NonNull
    private final FilterMoreCallback callback;
    /**
     * Holds one entry per bar, in binding order: age, mileage, displacement.
     */
    @NonNull
    private final List<RangeBinder> rangeBinders = new ArrayList<>();
    /**
     * Index-to-value table for displacement. Indices 0 to 39 hold 0.0 to 3.9 in steps of 0.1,
     * index 40 holds 4.0, and index 41 holds a text-labelled entry with value 1000.0. Labels equal
     * values everywhere except that last entry. The tick count resource must be at most 42, or
     * toLabel and toValueString index past the end of the list.
     */
    private final List<ColorFilter> displacementOptions = new ArrayList<ColorFilter>() {
        {
            for (int i = 0; i <= 3; i++) {
                for (int j = 0; j <= 9; j++) {
                    add(new ColorFilter(
                            Filter.FilterType.FILTER_DISPLACEMENT,
                            (i + "." + j),
                            (i + "." + j)
                    ));
                }
            }
            add(
                    new ColorFilter(
                            FILTER_DISPLACEMENT,
                            "4.0",
                            "4.0"
                    )
            );
            add(
                    new ColorFilter(
                            FILTER_DISPLACEMENT,
                            "不限",
                            "1000.0"
                    )
            );
        }
    };
    /**
     * Each max index is its tick-count resource minus one. Each bind method reads its own max
     * index before using it for labels or binders.
     */
    private int displacementMaxIndex;
    private int ageMaxIndex;
    private int mileageMaxIndex;

    public RangeFilterBinder(
            @NonNull Context context,
            View filterView,
            @NonNull FilterMoreCallback callback
    ) {
        this.context = context;
        this.callback = callback;
        bindAge(filterView);
        bindMileage(filterView);
        bindDisplacement(filterView);
    }

    private void bindDisplacement(View filterView) {
        displacementMaxIndex = context.getResources()
                .getInteger(R.integer.filter_displacement_tick_count) - 1;
        TextView displacementTitle = (TextView) filterView.findViewById(R.id.filter_more_title_displacement);
        SpannableString displacementTitleString = new SpannableString(
                DisplayUtils.getString(
                        R.string.filter_title_car_displacement
                )
        );
        // The smaller text style covers the title from character index 2 to the end, so the first
        // two characters keep the default style. A title shorter than two characters makes setSpan
        // throw.
        displacementTitleString.setSpan(
                new TextAppearanceSpan(
                        context,
                        R.style.text_12sp_54000
                ),
                2,
                displacementTitleString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        displacementTitle.setText(displacementTitleString);

        RangeBar displacementBar = (RangeBar) filterView.findViewById(
                R.id.rangebar_displacement);
        RangeBarIndicator displacementIndicator = (RangeBarIndicator) filterView.findViewById(
                R.id.rangebar_indicator_displacement
        );
        // The indicator starts with the full-range labels, matching the thumbs applyToBar sets
        // when no info is stored.
        displacementIndicator.setLeftText(
                toLabel(
                        FilterType.FILTER_DISPLACEMENT,
                        0
                )
        );
        displacementIndicator.setRightText(
                toLabel(
                        FilterType.FILTER_DISPLACEMENT,
                        displacementMaxIndex
                )
        );
        displacementBar.setOnRangeBarChangeListener(
                new RangeChangeListener(
                        FilterType.FILTER_DISPLACEMENT,
                        displacementIndicator
                )
        );
        rangeBinders.add(
                new RangeBinder(
                        displacementBar,
                        displacementMaxIndex,
                        FilterType.FILTER_DISPLACEMENT
                )
        );
    }

    private void bindMileage(View filterView) {
        TextView mileageTitle = (TextView) filterView.findViewById(R.id.filter_more_title_mileage);
        SpannableString mileageTitleString = new SpannableString(
                DisplayUtils.getString(
                        R.string.filter_title_car_mileage
                )
        );
        // Same styling as the displacement title, but starting from character index 3.
        mileageTitleString.setSpan(
                new TextAppearanceSpan(
                        context,
                        R.style.text_12sp_54000
                ),
                3,
                mileageTitleString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        mileageTitle.setText(mileageTitleString);

        RangeBarIndicator mileageIndicator = (RangeBarIndicator) filterView.findViewById(
                R.id.rangebar_indicator_mileage
        );
        RangeBar mileageBar = (RangeBar) filterView.findViewById(R.id.rangebar_mileage);
        mileageMaxIndex = context.getResources()
                .getInteger(R.integer.filter_mileage_tick_count) - 1;
        mileageIndicator.setLeftText(
                toLabel(
                        FilterType.FILTER_MILEAGE,
                        0
                )
        );
        mileageIndicator.setRightText(
                toLabel(
                        FilterType.FILTER_MILEAGE,
                        mileageMaxIndex
                )
        );
        mileageBar.setOnRangeBarChangeListener(
                new RangeChangeListener(
                        FilterType.FILTER_MILEAGE,
                        mileageIndicator
                )
        );
        rangeBinders.add(
                new RangeBinder(
                        mileageBar,
                        mileageMaxIndex,
                        FilterType.FILTER_MILEAGE
                )
        );
    }

    private void bindAge(View filterView) {
        TextView ageTitle = (TextView) filterView.findViewById(R.id.filter_more_title_age);
        SpannableString ageTitleString = new SpannableString(
                DisplayUtils.getString(
                        R.string.filter_title_carage
                )
        );
        ageTitleString.setSpan(
                new TextAppearanceSpan(
                        context,
                        R.style.text_12sp_54000
                ),
                2,
                ageTitleString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        ageTitle.setText(ageTitleString);
        ageMaxIndex = context.getResources().getInteger(R.integer.filter_age_tick_count) - 1;
        RangeBarIndicator ageIndicator = (RangeBarIndicator) filterView.findViewById(
                R.id.rangebar_indicator_age
        );
        RangeBar ageBar = (RangeBar) filterView.findViewById(R.id.rangebar_age);
        ageIndicator.setLeftText(
                toLabel(
                        FilterType.FILTER_AGE,
                        0
                )
        );
        ageIndicator.setRightText(
                toLabel(
                        FilterType.FILTER_AGE,
                        ageMaxIndex
                )
        );
        ageBar.setOnRangeBarChangeListener(
                new RangeChangeListener(
                        FilterType.FILTER_AGE,
                        ageIndicator
                )
        );
        rangeBinders.add(
                new RangeBinder(
                        ageBar,
                        ageMaxIndex,
                        FilterType.FILTER_AGE
                )
        );
    }

    /**
     * Each RangeBinder looks up only its own type's info in the given filter and moves its bar to
     * match.
     */
    void applyFilter(@NonNull Filter filter) {
        for (RangeBinder binder : rangeBinders) {
            binder.applyToBar(filter);
        }
    }

    /**
     * Displacement values are first matched against the option table. A displacement value not in
     * the table, such as "5.5", reaches Integer.valueOf and throws NumberFormatException, which
     * applyToBar catches. For age and mileage, "1000" maps to the last index, and any other value
     * must parse as an integer, so "3" gives 3.
     */
    private int toIndex(FilterType filterType, String filterValueString)
            throws NumberFormatException {
        if (filterType == FILTER_DISPLACEMENT) {
            for (int i = 0; i < displacementOptions.size(); i++) {
                ColorFilter item = displacementOptions.get(i);
                if (TextUtils.equals(filterValueString, item.getValue())) {
                    return i;
                }
            }
        }
        if (filterType == FilterType.FILTER_AGE && TextUtils.equals(filterValueString, "1000")) {
            return ageMaxIndex;
        } else if (filterType == FILTER_MILEAGE && TextUtils.equals(filterValueString, "1000")) {
            return mileageMaxIndex;
        } else {
            return Integer.valueOf(filterValueString);
        }
    }

    @Nullable
    private FilterInfo findFilterInfo(@NonNull Filter filter, @Nullable FilterType type) {
        if (type != null) {
            Map<String, FilterInfo> infoMap = filter.getInfoMap(type);
            if (null != infoMap && !infoMap.isEmpty()) {
                // Only the first entry of the type's info map is used. When there are several
                // entries, which one that is depends on the map's iteration order.
                return infoMap.entrySet().iterator().next().getValue();
            }
        }
        return null;
    }

    /**
     * This is the inverse of toIndex. With an age max index of 10, index 10 gives "1000" and index
     * 4 gives "4". Displacement index 12 gives "1.2".
     */
    private String toValueString(FilterType filterType, int index) {
        if (filterType == FILTER_DISPLACEMENT) {
            return displacementOptions.get(index).getValue();
        } else if (filterType == FilterType.FILTER_AGE && index == ageMaxIndex) {
            return "1000";
        } else if (filterType == FILTER_MILEAGE && index == mileageMaxIndex) {
            return "1000";
        } else {
            return String.valueOf(index);
        }
    }

    @NonNull
    private String toLabel(@NonNull FilterType filterType, int index) {
        // Age and mileage labels are just the index, so the last tick shows its index rather than
        // 1000.
        if (filterType == FILTER_DISPLACEMENT) {
            return displacementOptions.get(index).getLabel();
        } else {
            return String.valueOf(index);
        }
    }

    private class RangeChangeListener implements RangeBar.OnRangeBarChangeListener {

        @NonNull
        private final FilterType filterType;

        @NonNull
        private final RangeBarIndicator indicator;

        public RangeChangeListener(@NonNull FilterType filterType,
                                   @NonNull RangeBarIndicator indicator) {
            this.filterType = filterType;
            this.indicator = indicator;
        }

        @Override
        public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
            // Updates the labels as the pins move, without touching the filter; the filter changes
            // only in onIndexChanged.
            indicator.setLeftText(toLabel(filterType, leftPinIndex));
            indicator.setRightText(toLabel(filterType, rightPinIndex));
        }

        @Override
        public void onOffsetChanged(float x1, float x2) {
            // Keeps the indicator labels positioned over the thumbs while they are dragged.
            indicator.setLeftIndicatorX(x1);
            indicator.setRightIndicatorX(x2);
        }

        @Override
        public void onIndexChanged(int leftPinIndex, int rightPinIndex) {
            // The event name has the form more_filter_rangebar_<type><left>-<right>, with no
            // separator between the type and the left index.
            String event = "more_filter_rangebar_" + filterType
                    + leftPinIndex + "-" + rightPinIndex;
            com.umeng.analytics.MobclickAgent.onEvent(context, event);
            new EventTracker(event).report();

            // A full range means no restriction, so the type is cleared instead of storing a
            // range. Example: displacement pins 10 and 20 store the value "1.0-2.0". The label is
            // the formatter's result, or the raw value when the formatter returns null.
            if (leftPinIndex == 0 && rightPinIndex == maxIndex()) {
                callback.onFilterCleared(filterType);
            } else {
                String filterValueString = toValueString(
                        filterType,
                        leftPinIndex
                ) + "-" + toValueString(
                        filterType,
                        rightPinIndex
                );
                String label = FilterTextFormatter.formatValue(
                        filterType,
                        filterValueString
                );

                callback.onFilterInfoSet(filterType, filterValueString, new FilterInfo(
                        null == label ? filterValueString : label));
            }
        }

        /**
         * Returns 0 for any other type, although the three bars built here use only the three
         * handled types.
         */
        private int maxIndex() {
            if (filterType == FilterType.FILTER_AGE) {
                return ageMaxIndex;
            } else if (filterType == FILTER_MILEAGE) {
                return mileageMaxIndex;
            } else if (filterType == FILTER_DISPLACEMENT) {
                return displacementMaxIndex;
            }
            return 0;
        }
    }

    private class RangeBinder {
        private final RangeBar bar;
        /**
         * The bar's index bounds. minIndex is always 0, and maxIndex comes from the tick count.
         */
        private final int minIndex = 0;
        private final int maxIndex;
        private final FilterType filterType;

        public RangeBinder(RangeBar bar, int maxIndex, FilterType filterType) {
            this.bar = bar;
            this.maxIndex = maxIndex;
            this.filterType = filterType;
        }

        private void applyToBar(Filter filter) {
            FilterInfo filterInfo = findFilterInfo(filter, filterType);
            if (null == filterInfo) {
                bar.setThumbIndices(minIndex, maxIndex);
            } else {
                // Expects the form "low-high". Any other number of parts, or an unparsable part,
                // resets the bar to its full range.
                String[] parts = filterInfo.filterValue.split("-");
                if (parts.length == 2) {
                    try {
                        int leftIndex = toIndex(filterType, parts[0]);
                        int rightIndex = toIndex(filterType, parts[1]);
                        // Each index that falls outside the range is replaced on its own: a bad
                        // left becomes 0 and a bad right becomes maxIndex. Example with max 10:
                        // "3-99" gives thumbs 3 and 10.
                        leftIndex = isInRange(leftIndex) ? leftIndex : 0;
                        rightIndex = isInRange(rightIndex) ? rightIndex : maxIndex;
                        bar.setThumbIndices(leftIndex, rightIndex);
                    } catch (NumberFormatException parseError) {
                        bar.setThumbIndices(minIndex, maxIndex);
                    }
                } else {
                    bar.setThumbIndices(minIndex, maxIndex);
                }
            }
        }

        /**
         * Checks both left and right indices, despite the parameter's name.
         */
        private boolean isInRange(int rightIndex) {
            return rightIndex >= minIndex && rightIndex <= maxIndex;
        }
    }

}
