/*
 * A display model for one saved subscription. `from()` derives a new-car label and scan-record
 * items from a `Subscription` and keeps a reference to it. `markRead` and `deleteSubscription` act
 * on that kept subscription, so they need it set, as `from()` does.
 */
package com.zaldevan.carapp.ui.fragment.subscription;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.model.mine.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *   订阅条目
 */
public class SubscriptionItem {

    private List<ScanRecordItem> latestRecords;

    private String newCarLabel;

    private int actionId;

    private int newCarCount;

    @Nullable
    private Map<String, String> filter;

    /**
     * Backing model that `markRead` and `deleteSubscription` change. It stays null unless `from()`
     * or `setSubscription` sets it.
     */
    private Subscription subscription;

    private List<String> tags;

    public List<ScanRecordItem> getLatestRecords() {
        return latestRecords;
    }

    public void setLatestRecords(List<ScanRecordItem> latestRecords) {
        this.latestRecords = latestRecords;
    }

    public String getNewCarLabel() {
        return newCarLabel;
    }

    public void setNewCarLabel(String newCarLabel) {
        this.newCarLabel = newCarLabel;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getNewCarCount() {
        return newCarCount;
    }

    public void setNewCarCount(int newCarCount) {
        this.newCarCount = newCarCount;
    }

    @Nullable
    public Map<String, String> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, String> filter) {
        this.filter = filter;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Clears the subscription's new flag and saves it.
     */
    public void markRead() {
        subscription.setItemNotNew();
        subscription.save();
    }

    public void deleteSubscription() {
        subscription.delete();
    }

    public static SubscriptionItem from(Subscription subscription) {
        SubscriptionItem item = new SubscriptionItem();

        // A count of 0 gives an empty label whatever `more` is. A count of 3 with `more` of 0
        // gives "3新". Any count of 1 or more with `more` of 1 gives "10+新".
        item.setNewCarLabel(subscription.getNew_car_count() >= 1 ?
                subscription.getMore() == 1 ? "10+新" : subscription.getNew_car_count() + "新" : "" );

        item.setFilter(subscription.getFilter());

        item.setActionId(subscription.getAction_id());

        item.setNewCarCount(subscription.getNew_car_count());

        // A null `latest_car` list gives an empty list rather than null, and null records are
        // skipped.
        List<ScanRecordItem> itemList = new ArrayList<>();
        if (subscription.getLatest_car() != null) {
            for (ScanRecord record : subscription.getLatest_car()) {
                if (record != null) {
                    itemList.add(ScanRecordItem.from(record));
                }
            }
        }
        item.setLatestRecords(itemList);

        item.setSubscription(subscription);
        return item;
    }
}
