package com.zaldevan.carapp.business.mine.presenter;

import com.zaldevan.carapp.business.mine.MineItem;

import java.util.List;

/**
 * Builds the items shown on the mine page.
 */
public interface MineDataSource {

    /**
     * Returns a new list on every call, built from the repository's current data.
     */
    List<MineItem> buildItems();

    /**
     * Takes effect on the next buildItems call.
     */
    void setSameCarEnabled(boolean sameCarEnabled);
}
