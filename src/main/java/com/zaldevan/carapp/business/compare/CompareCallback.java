/*
 * Callback through which the host receives the two cars chosen for comparison.
 */
package com.zaldevan.carapp.business.compare;

import com.zaldevan.carapp.business.compare.data.ComparableCar;

public interface CompareCallback {
    // 开始对比
    void onCompare(ComparableCar left, ComparableCar right);
}
