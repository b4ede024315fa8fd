package com.zaldevan.carapp.presenter;

import android.support.annotation.Nullable;

/**
 * 用于绑定数据到列表项视图
 */
public interface CarItemBinder {

    /**
     *
     * @param item 一般是 {@link com.zaldevan.carapp.presenter.ListedCar} 或者 {@link com.zaldevan.carapp.presenter.SoldCar}
     */
    void bind(@Nullable Object item, @Nullable CarListLabels carListLabels);

}
