/*
 * Subscription row shown in the sold-car list, whose button reflects whether the controller
 * already has a matching subscription. It adds a show event and its own click event name on top of
 * the base subscription holder.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.util.StatisticUtils;

public class SoldCarSubscriptionHolder extends SubscriptionHolder {

    private final TextView subscribeButton;

    public SoldCarSubscriptionHolder(
            @NonNull Context context,
            @NonNull BuyListController buyListController,
            View view) {
        super(context, buyListController, view);
        subscribeButton = (TextView) view.findViewById(R.id.item_subscription_btn);
    }

    @Override
    public void bindData(@Nullable Object o) {
        // The base binding runs first, then the show event and button state are applied on top of
        // it.
        super.bindData(o);

        StatisticUtils.logEvent("buy_sold_car_show");

        // When a matching filter already exists, the button is disabled and shows the subscribed
        // text; otherwise it is enabled with the sold-list prompt.
        boolean subscribed = controller.hasMatchingFilter();
        subscribeButton.setEnabled(!subscribed);
        subscribeButton.setText(
                subscribed ? ResourceStrings.getInstance().getString(R.string.list_subscribed)
                        : ResourceStrings.getInstance().getString(R.string.soldedButtonDesc)
        );
    }

    @Override
    protected String getEventName() {
        return "buy_sold_subscription_click";
    }

}
