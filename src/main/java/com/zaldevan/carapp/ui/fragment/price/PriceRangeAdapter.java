/*
 * Extends RangeLabelFormatter's tick labels, passing min, max and the optional end labels straight
 * through. Only the value of the top tick is rewritten, to the same 1000 that CustomPriceView uses
 * for an empty maximum.
 */
package com.zaldevan.carapp.ui.fragment.price;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.ui.fragment.filter.RangeLabelFormatter;
import com.zaldevan.carapp.view.rangebar.RangeBar;

public class PriceRangeAdapter extends RangeLabelFormatter {
    public PriceRangeAdapter(int min, int max, @Nullable String minLabel, @Nullable String maxLabel) {
        super(min, max, minLabel, maxLabel);
    }

    // 达到最大刻度的值统一按1000处理
    @Override
    public RangeBar.TickLabel format(int index) {
        RangeBar.TickLabel entry = super.format(index);
        // The >= test also clamps any value above maxValue, and the superclass's entry is edited
        // in place before being returned.
        if (entry.value >= maxValue) {
            entry.value = 1000;
        }
        return entry;
    }
}
