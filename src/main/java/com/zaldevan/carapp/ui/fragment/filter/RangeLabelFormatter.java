/*
 * Turns a range-bar tick index into a TickLabel, clamping it to the range from minValue to
 * maxValue and letting optional text replace the number at either end.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.view.rangebar.RangeBar;

/**
 * 滑动条默认提示label格式化
 */
public class RangeLabelFormatter implements RangeBar.TickFormatter {

    protected String minLabel;
    protected String maxLabel;
    protected int minValue;
    protected int maxValue;

    @Override
    public RangeBar.TickLabel format(int index) {
        String label;
        int ruleValue;
        // E.g. with minValue 0, maxValue 10 and maxLabel "10+", index 12 gives rule value 10
        // labelled "10+" and index 5 gives 5 labelled "5"; a null end label falls back to the
        // number itself.
        if (index <= minValue) {
            label = minLabel == null ? String.valueOf(minValue) : minLabel;
            ruleValue = minValue;
        } else if (index >= maxValue) {
            label = maxLabel == null ? String.valueOf(maxValue) : maxLabel;
            ruleValue = maxValue;
        } else {
            label = String.valueOf(index);
            ruleValue = index;
        }
        return new RangeBar.TickLabel(ruleValue, label);
    }

    public RangeLabelFormatter(int minValue, int maxValue,
                               @Nullable String minLabel, @Nullable String maxLabel) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
    }
}
