/*
 * Extends CarSummary with what CarItemViewHolder needs: tags, city text built from the labels,
 * discount amount and new-icon visibility.
 */
package com.zaldevan.carapp.presenter;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.model.CarTag;

import java.util.List;

// 在CarSummary基础上增加标签、降价和城市信息
public interface ListedCar extends CarSummary {
    @Nullable
    List<CarTag> getTags();

    // carListLabels为列表页中的文字显示类实例
    String getCityInfo(@Nullable CarListLabels carListLabels);

    float getDiscount();

    boolean isNewIconVisible();
}
