/*
 * Row holder that passes the list's result count to the form controller instead of drawing
 * anything itself.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.carlistpage.BuyerFormController;

public class CountHolder extends BaseViewHolder {

    private final BuyerFormController carListPage;

    @Override
    public void bindData(@Nullable Object o) {
        // The bound object must be an Integer or null; any other type throws ClassCastException.
        updateCount((Integer) o);
    }

    public CountHolder(View v, BuyerFormController c) {
        super(v);
        this.carListPage = c;
    }

    /**
     * A null count is treated as zero. The empty notice is updated before refresh is called.
     */
    public void updateCount(@Nullable Integer count) {
        carListPage.updateEmptyNotice(count == null ? 0 : count);
        carListPage.refresh();
    }

}
