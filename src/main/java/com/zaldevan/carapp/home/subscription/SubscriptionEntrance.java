/*
 * Shows or hides a home entry for the user's latest subscription, and opens the subscriptions page
 * on tap. It reads the latest subscription from SubscriptionRepository and shows the entry only
 * when that subscription has new cars and a non-empty filter. The filter's values become a
 * space-joined description, and the new-car count is written into an HTML template. The click
 * listener, a NoDoubleClickListener, routes and logs a click event.
 */
package com.zaldevan.carapp.home.subscription;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.subscription.event.SubscriptionChangedEvent;
import com.zaldevan.carapp.data.subscription.SubscriptionRepository;
import com.zaldevan.carapp.data.subscription.model.SubscriptionInfo;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.FilterTagMapper;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.Map;

/**
 * Home entrance to the subscriptions page. refresh() runs once on construction and again on every
 * SubscriptionChangedEvent received between register() and unregister().
 */
public class SubscriptionEntrance {

    /**
     * Kept as a field so unregister() removes the same instance that register() added.
     */
    private SubscriptionEventReceiver eventReceiver = new SubscriptionEventReceiver();
    private FilterTagMapper formatter = new FilterTagMapper();
    /**
     * Read once; it is formatted with a single string argument and then parsed as HTML.
     */
    private String newTemplate = DisplayUtils.getString(R.string.new_template);
    private View entranceContainer;
    private TextView descText;
    private TextView newInfoText;

    public SubscriptionEntrance(View container) {
        entranceContainer =  container.findViewById(R.id.subscription_entrance_container);
        descText = (TextView) container.findViewById(R.id.subscription_desc);
        newInfoText = (TextView) container.findViewById(R.id.subscription_new_info);
        entranceContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Router.getInstance().routeString("rrc://user/subscriptions", RoutingPolicy.OpenMode.INNER);
                StatisticUtils.logEvent("home_subscription_click");
            }
        });
        // Runs once here so the entry shows current data before any event arrives.
        refresh();
    }

    private void refresh() {
        SubscriptionInfo subscription = SubscriptionRepository.getInstance().getLatestSubscription();
        // A null subscription, a count of zero or less, or an empty filter hides the entry.
        if (subscription != null && subscription.new_car_count > 0 && !CollectionUtils.isEmpty(subscription.filter)) {
            // The pv event is logged only on a change from GONE to VISIBLE, so repeat refreshes
            // while the entry is shown do not log it again.
            if (entranceContainer.getVisibility() == View.GONE) {
                StatisticUtils.logEvent("home_subscription_pv");
                entranceContainer.setVisibility(View.VISIBLE);
            }
            descText.setText(formatFilter(subscription.filter));
            // Counts above 99 show as "99+"; for example 150 shows "99+" and 42 shows "42".
            newInfoText.setText(Html.fromHtml(String.format(newTemplate, String.valueOf(subscription.new_car_count > 99 ? "99+" : subscription.new_car_count))));
        } else {
            entranceContainer.setVisibility(View.GONE);
        }

    }

    private String formatFilter(@NonNull Map<String, String> filter) {
        // Joins the mapper's values with single spaces, so values A and B give "A B".
        return TextUtils.join(" ", formatter.getFilterValues(filter));
    }

    private class SubscriptionEventReceiver {
        /**
         * No code here calls this method directly; it is reached through EventDispatcher, hence
         * the unused suppression.
         */
        @SuppressWarnings("unused")
        public void onEventMainThread(SubscriptionChangedEvent event) {
            refresh();
        }
    }

    public void register() {
        // Pair each call with unregister(). Until then the dispatcher holds the receiver, and
        // through this inner class it also holds the entrance and its views.
        EventDispatcher.register(eventReceiver);
    }

    public void unregister() {
        EventDispatcher.unregister(eventReceiver);
    }
}
