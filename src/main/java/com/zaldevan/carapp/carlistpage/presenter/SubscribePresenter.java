/*
 * Keeps the logged-in user's saved list subscriptions as Filter objects and tells whether the
 * list's current filter already matches one of them. loadSubscriptions fetches the saved filter
 * maps and replaces the local list. subscribe sends the current filter values to the server and,
 * on success, appends the same map locally. resetFilters empties the list. Every change to the
 * list posts a SubscribeResult through EventDispatcher carrying a fresh hasMatchingFilter answer.
 * The ignoredKeys set is shared by building, comparing and subscribing, so paging, sorting and
 * similar keys do not count toward a match.
 */
package com.zaldevan.carapp.carlistpage.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSubscription;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.Subscription;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscribePresenter extends BasePresenter {

    /**
     * Posted after each change to the subscription list; success is true when the current filter
     * matches a saved subscription.
     */
    public class SubscribeResult {
        private final boolean success;

        public SubscribeResult(boolean success) {
            this.success = success;
        }

        public boolean getSuccess() {
            return success;
        }
    }

    /**
     * Filter keys in FilterType.toString() form. buildFilter skips them, the comparator treats
     * them as equal and subscribe strips them before sending, so map keys must use that same
     * string form to be recognised.
     */
    private static final Set<String> ignoredKeys = new HashSet<>();

    static {
        ignoredKeys.add(Filter.FilterType.FILTER_START.toString());
        ignoredKeys.add(Filter.FilterType.FILTER_ROWS.toString());
        ignoredKeys.add(Filter.FilterType.FILTER_NONE.toString());
        ignoredKeys.add(Filter.FilterType.FILTER_COMPOSER.toString());
        ignoredKeys.add(Filter.FilterType.FILTER_SEQ.toString());
        ignoredKeys.add(Filter.FilterType.FILTER_SORT.toString());
    }

    /**
     * Subscribed filters, one per saved subscription; replaceFilters rebuilds the list and
     * addFilter appends to it.
     */
    private final List<Filter> filters = new ArrayList<>();

    /**
     * Returns 0 for a pair that counts as matching and 1 otherwise, so it gives no ordering. A
     * pair matches when both sides are null, when the non-null side's type is in ignoredKeys, or
     * when both sides exist and are equal.
     */
    private final Comparator<Filter> filterComparator = new Comparator<Filter>() {
        @Override
        public int compare(@Nullable Filter lhs, @Nullable Filter rhs) {
            boolean result = false;
            if (lhs != null || rhs != null) {
                // At least one side is non-null here, so the type is taken from whichever side
                // exists.
                final Filter.FilterType type = lhs == null ? rhs.getType() : lhs.getType();
                if (!ignoredKeys.contains(type.toString())) {
                    if (lhs == null || rhs == null) {
                        result = true;
                    } else {
                        result = !lhs.equals(rhs);
                    }
                }
            }
            return result ? 1 : 0;
        }
    };

    /**
     * The single bits a special-tags bitmask is split into; set bits outside these are not split
     * out.
     */
    private static final int[] specialTagBits = {1, 2, 4, 8};

    @NonNull
    private Filter buildFilter(Map<String, String> filterParams) {
        final Filter filter = new FilterComposer();
        for (Map.Entry<String, String> entry : filterParams.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (!ignoredKeys.contains(key)) {
                final Filter.FilterType type = FilterParser.typeOf(key);
                final List<String> splitValues = FilterParser.splitValues(value);
                List<String> values = splitValues;
                // Example: a single value "5" becomes ["1","4"]. "0" or a non-number keeps the
                // split value. "16" sets none of the listed bits, so values falls back to the
                // split value.
                if (type == Filter.FilterType.FILTER_SPECIAL_TAGS && values.size() == 1) {
                    // Special tags are a bitmask; split it into the single bits.
                    int bitValue = 0;
                    try {
                        bitValue = Integer.valueOf(value);
                    } catch (NumberFormatException ignored) {
                    }
                    if (bitValue > 0) {
                        values = new ArrayList<>();
                        for (int tagBit : specialTagBits) {
                            if ((bitValue & tagBit) == tagBit) {
                                values.add(String.valueOf(tagBit));
                            }
                        }
                        if (values.isEmpty()) {
                            values = splitValues;
                        }
                    }
                }
                if (!values.isEmpty()) {
                    for (String singleValue : values) {
                        // Each value is added under the same type, with the original map key as
                        // its info.
                        filter.addValue(type, singleValue, new FilterInfo(key));
                    }
                }
            }
        }
        return filter;
    }

    /**
     * The old list is discarded before rebuilding, so stale subscriptions cannot match; an empty
     * input leaves no filters and posts a false result.
     */
    private void replaceFilters(List<Map<String, String>> filtersMap) {
        filters.clear();
        for (Map<String, String> filterMap : filtersMap) {
            final Filter filter = buildFilter(filterMap);
            filters.add(filter);
        }
        EventDispatcher.post(new SubscribeResult(hasMatchingFilter()));
    }

    private void addFilter(Map<String, String> filterParams) {
        filters.add(buildFilter(filterParams));
        EventDispatcher.post(new SubscribeResult(hasMatchingFilter()));
    }

    /**
     * Without a login the list is emptied at once, so hasMatchingFilter reports false. Otherwise
     * the fetched filter maps replace the list, skipping subscriptions whose map is null; an empty
     * or failed fetch also empties it.
     */
    public void loadSubscriptions() {
        if (!UserSession.getInstance().isLogin()) {
            resetFilters();
            return;
        }
        FetchSubscription.fetchSubscriptions(new ResponseCallback<List<Subscription>>() {
            @Override
            public void onResult(List<Subscription> subscriptionList) {
                ValidationUtil.removeInvalidModels(subscriptionList);
                if (subscriptionList != null && subscriptionList.size() > 0) {
                    List<Map<String, String>> filtersMap = new ArrayList<>();
                    for (Subscription subscription : subscriptionList) {
                        if (subscription.getFilter() != null) {
                            filtersMap.add(subscription.getFilter());
                        }
                    }
                    replaceFilters(filtersMap);
                } else {
                    resetFilters();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                resetFilters();
            }
        });
    }

    /**
     * Handles the server reply to one subscribe call and keeps the exact parameter map that was
     * sent, so a successful reply adds that same filter locally.
     */
    private class SubscribeCallback extends ApiCallback<FetchSubscription.SubscriptionResponse> {

        private final Map<String, String> filterParams;

        public SubscribeCallback(Map<String, String> filterParams) {
            this.filterParams = filterParams;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (view != null) {
                view.dismissDialog();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (view != null) {
                view.showProgress();
            }
        }

        @Override
        public void onSuccess(@Nullable FetchSubscription.SubscriptionResponse response) {
            super.onSuccess(response);
            // The result text defaults to failure. A successful reply adds the filter and switches
            // to the success text, an existing subscription gives the repeat text, and the item
            // shows as checked only on success.
            int resultId = R.string.subscript_fail;
            if (response != null) {
                if (response.isSuccess()) {
                    addFilter(filterParams);
                    resultId = R.string.subscript_succ;
                } else if (response.ifExisted()) {
                    resultId = R.string.subscript_repeat;
                }
            }
            if (view != null) {
                view.setItemChecked(resultId, resultId == R.string.subscript_succ);
            }
        }

        @Override
        public void onError(@NonNull ApiErrorCodes.RequestError error) {
            // Request errors show the failure text with the item unchecked.
            super.onError(error);
            if (view != null) {
                view.setItemChecked(R.string.subscript_fail, false);
            }
        }
    }

    public void resetFilters() {
        replaceFilters(new ArrayList<Map<String, String>>());
    }

    /**
     * Does nothing when the current filter already matches a subscription. With no view, or with a
     * logged-in user, it sends the current filter values minus ignoredKeys as JSON; otherwise it
     * passes the login origin and source to the view.
     */
    void subscribe(@Nullable String loginFrom,
                   @Nullable LoginContract.LoginInfo.LoginSource loginSource) {
        if (hasMatchingFilter()) {
            return;
        }
        if (view == null || UserSession.getInstance().isLogin()) {
            final Map<String, String> currentParams = FilterManager.getInstance().getValueMap();
            // Copying first means removing ignored keys leaves FilterManager's map untouched, and
            // the callback keeps exactly the map that was sent.
            final Map<String, String> filterParams = new HashMap<>();
            filterParams.putAll(currentParams);
            for (String ignoredKey : ignoredKeys) {
                filterParams.remove(ignoredKey);
            }
            FetchSubscription.subscribe(JsonUtil.toJson(filterParams),
                    "列表页", new SubscribeCallback(filterParams));
        } else {
            view.onLoginResult(loginFrom, loginSource);
        }
    }

    /**
     * True only when at least one subscription exists, the current filter's count is above zero,
     * and some subscription isSameAs the current filter under filterComparator. Each comparison is
     * logged with both expressions.
     */
    public boolean hasMatchingFilter() {
        final Filter filterComposer = FilterManager.getInstance().getFilterComposer();
        if (filters != null
                && !filters.isEmpty()
                && filterComposer.count() > 0) {
            for (Filter filter : filters) {
                LogUtil.logValue(
                        "RRC_FILTER",
                        "CurFilter: " + filterComposer.buildExpression()
                                + " SubscribedFilter: " + filter.buildExpression());
                if (filter.isSameAs(filterComparator, filterComposer)) {
                    return true;
                }
            }
        }
        return false;
    }
}
