/*
 * Entry card in the buy list that leads to the sell flow. A tap anywhere logs a click and routes
 * to the sales URI tagged with the buy-list source. The close button logs a close and calls
 * refreshCompareState on the controller. Binding only toggles the divider.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class SellEntryHolder extends BaseViewHolder {
    private final View divider;
    @NonNull
    private final BuyListController controller;

    public SellEntryHolder(View view, @NonNull BuyListController controller) {
        super(view);
        divider = view.findViewById(R.id.divider);
        this.controller = controller;

        // Listeners are set once in the constructor because they depend on nothing bound later.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("buy_list_sell_entry_click");
                Router.getInstance().routeUri(
                        new CustomURI("rrc://sales").addQueryParam("fh", "statistics_source_buy_list_entry"),
                        RoutingPolicy.OpenMode.INNER);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtils.logEvent("buy_list_sell_entry_close");
                SellEntryHolder.this.controller.refreshCompareState();
            }
        });
    }

    @Override
    public void bindData(@Nullable Object data) {
        setSellEntryVisible((Boolean) data);
    }

    /**
     * Logs a show event on every call. The divider is hidden only for Boolean.TRUE; null or false
     * show it, so bindData(null) shows the divider.
     */
    public void setSellEntryVisible(@Nullable Boolean visible) {
        StatisticUtils.logEvent("buy_list_sell_entry_show");
        divider.setVisibility(visible != null && visible.booleanValue() ? View.GONE : View.VISIBLE);
    }
}
