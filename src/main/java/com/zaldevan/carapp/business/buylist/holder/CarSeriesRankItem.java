/*
 * Value object pairing a rank section kind, primary or secondary, with its optional list entries.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.list.ListEntry;

import java.util.List;

public class CarSeriesRankItem {

    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;
    /**
     * Limited by the annotation to TYPE_PRIMARY (0) or TYPE_SECONDARY (1).
     */
    @CAR_SERIES_RANK_TYPE_ENUM
    private final int type;

    /**
     * May be null; callers must check before iterating.
     */
    @Nullable
    private final List<ListEntry> items;

    public CarSeriesRankItem(@CAR_SERIES_RANK_TYPE_ENUM int type, @Nullable List<ListEntry> items) {
        this.type = type;
        this.items = items;
    }

    @Nullable
    public List<ListEntry> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    @IntDef({
            TYPE_PRIMARY,
            TYPE_SECONDARY
    })
    private @interface CAR_SERIES_RANK_TYPE_ENUM {

    }
}
