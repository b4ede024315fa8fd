/*
 * Holds three label strings for bargain record rows. Each one is read once through
 * DisplayUtils.getString when an instance is built, so the getters keep returning those same
 * strings without reading resources again.
 */
package com.zaldevan.carapp.presenter;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

// 用于显示砍价记录的文本
public class BargainRecordLabels {
    @NonNull
    private final String carInfoLabel = DisplayUtils.getString
            (R.string.bargain_record_list_item_car_info);
    @NonNull
    private final String soldPriceLabel = DisplayUtils.getString
            (R.string.bargain_record_list_item_sold_price);
    /**
     * Reads the same list_item_price resource that CarListLabels uses for its price label.
     */
    @NonNull
    private final String priceLabel = DisplayUtils.getString
            (R.string.list_item_price);

    @NonNull
    public String getPriceLabel() {
        return priceLabel;
    }

    @NonNull
    public String getCarInfoLabel() {
        return carInfoLabel;
    }

    @NonNull
    public String getSoldPriceLabel() {
        return soldPriceLabel;
    }
}
