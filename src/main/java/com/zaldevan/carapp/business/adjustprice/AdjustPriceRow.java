package com.zaldevan.carapp.business.adjustprice;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.view.adapter.TypedItem;

/**
 * 降价通知列表的一行: type 是列表的 view type (0 普通车辆, 1 已售车辆, 2 已售标题, 3/4 分割线),
 * 只有 0 和 1 带车辆.
 */
public class AdjustPriceRow extends TypedItem<AdjustPriceItem> {

    public AdjustPriceRow(int type, @Nullable AdjustPriceItem item) {
        super(type, item);
    }

    public int getType() {
        return getViewType();
    }

    @Nullable
    public AdjustPriceItem getItem() {
        return getValue();
    }
}
