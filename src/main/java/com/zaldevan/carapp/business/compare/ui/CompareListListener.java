/*
 * Callbacks from the compare list to its hosting screen for selecting, clearing, retrying, opening
 * details and removing cars.
 */
package com.zaldevan.carapp.business.compare.ui;

import com.zaldevan.carapp.business.compare.data.ComparableCar;

/**
 * 对比时的回调。
 */
public interface CompareListListener {
    void onCarSelected(ComparableCar car, boolean selected);

    void onSelectionLimit();

    void onRetry();

    void onDetailClicked(String carId);

    void onRemoveCar(ComparableCar car);
}
