/*
 * Immutable snapshot of the sell banner, possibly null, and the sell count, emitted by
 * SellRepository whenever either value is saved.
 */
package com.zaldevan.carapp.data.sell;

import android.support.annotation.Nullable;

public class SellState {
    @Nullable
    private final SellBanner banner;
    private final int count;

    public SellState(@Nullable SellBanner banner, int count) {
        this.banner = banner;
        this.count = count;
    }

    @Nullable
    public SellBanner getBanner() {
        return banner;
    }

    public int getCount() {
        return count;
    }
}
