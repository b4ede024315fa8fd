package com.zaldevan.carapp.business.compare.ui;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.compare.data.ComparableCar;

/**
 * 比车面板事件监听器
 */
public interface ComparePanelListener {
    /**
     * 比较被点击
     */
    void onCompare(@Nullable ComparableCar left, @Nullable ComparableCar right);

    /**
     * 被取消
     */
    void onCancelCar(@Nullable ComparableCar car);
}
