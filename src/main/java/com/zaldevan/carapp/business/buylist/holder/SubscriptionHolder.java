/*
 * Subscription prompt card that lists the currently applied filters as chips. Its button logs the
 * filter state as JSON under getEventName() and then calls controller.onLoginResult with nulls.
 * bindData ignores its argument: it logs a show, creates the chip adapter on first use, refills it
 * from FilterResultController.collectFilterInfos and refreshes the group.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.FilterResultController;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;

import java.util.Map;

public class SubscriptionHolder extends BaseViewHolder {
    @NonNull
    protected final BuyListController controller;
    private final AutoFeedLineViewGroup subscriptionView;
    @NonNull
    private final Context context;

    public SubscriptionHolder(@NonNull Context context, @NonNull BuyListController controller, View v) {
        super(v);
        this.context = context;
        this.controller = controller;
        subscriptionView = (AutoFeedLineViewGroup) v.findViewById(R.id.item_subscription_auto);
        View view = v.findViewById(R.id.item_subscription_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new ArrayMap<>();
                map.put("filter_params",
                        JsonUtil.toJson(FilterManager.getInstance().getValueMap()));
                StatisticUtils.logEventWithParams(getEventName(), map);

                controller.onLoginResult(null, null);
            }
        });
    }

    /**
     * Subclasses may override this to log the button click under another event name; the show
     * event name stays fixed.
     */
    protected String getEventName() {
        return "list_subscription_first_clicked";
    }

    @Override
    public void bindData(@Nullable Object data) {
        // The adapter is created only when the group has none, so a rebind reuses it. The cast
        // below assumes whatever adapter is present is a BaseListAdapter.
        BaseAdapter autoAdapter = subscriptionView.getAdapter();
        StatisticUtils.logEvent("list_subscription_first_show");
        if (autoAdapter == null) {
            autoAdapter =
                    new BaseListAdapter<FilterInfo>(context,
                            R.layout.list_subscription_auto_item_tv) {
                        @Override
                        protected void convert(ItemViewHolder holder, FilterInfo item) {
                            holder.setText(R.id.auto_item, item.filterDesc);
                        }
                    };
            subscriptionView.setAdapter(autoAdapter);
        }
        ((BaseListAdapter) autoAdapter).setItems(FilterResultController.collectFilterInfos());
        // Called after setItems so the group reflects the newly collected filters.
        subscriptionView.refresh();
    }
}
