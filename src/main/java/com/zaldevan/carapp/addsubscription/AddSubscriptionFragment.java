/*
 * Lets the user build a subscription filter from a vehicle-level grid, a brand and series picker
 * and three range bars for price, age and mileage, then submits it. Every widget writes into the
 * inner FilterState, which holds the current Filter, enables the submit button while it has at
 * least one value, and saves and restores it through the fragment's Bundle. Submitting sends the
 * filter's value map as JSON through FetchSubscription, and SubscriptionCallback reports back to a
 * weakly held ResultHandler, which re-enables the button and on success removes this fragment.
 * Grid options reload whenever a FilterChangedEvent arrives between onViewCreated and onDestroy.
 */
package com.zaldevan.carapp.addsubscription;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.reference.ReferenceHolder;
import com.zaldevan.carapp.business.buylist.filter.FilterGridPanel;
import com.zaldevan.carapp.business.buylist.filter.FilterModelMapper;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.business.filter.FilterTextFormatter;
import com.zaldevan.carapp.business.selladditional.BrandSelector;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSubscription;
import com.zaldevan.carapp.data.list.FilterChangedEvent;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.ui.fragment.Refreshable;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.ui.fragment.SubscriptionListFragment;
import com.zaldevan.carapp.ui.fragment.filter.FilterActionCallback;
import com.zaldevan.carapp.ui.fragment.price.PriceRangeAdapter;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.rangebar.RangeBar;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增订阅
 */
public class AddSubscriptionFragment extends RouteFragment implements Refreshable {

    /**
     * Argument key; when true, back navigation and isReady remove this fragment and show the
     * subscription list instead of finishing the activity.
     */
    public static final String SHOULD_BACK_SUBSCRIPTION_LIST = "should_back_subscription_list";

    public static String tag = AddSubscriptionFragment.class.getSimpleName();

    /**
     * Recreated in onViewCreated; the fragment holds it strongly while SubscriptionCallback holds
     * it only weakly, so a late response cannot keep the page alive.
     */
    private ResultHandler resultHandler;

    private ExtendedTextView submitButton;

    @Nullable
    private FilterGridPanel filterPanel;

    private List<RangeBinder> rangeBinders;

    private BrandSelector sellAdditionalPanel;

    /**
     * Built in the constructor, so it outlives view recreation; onViewCreated clears its filter
     * each time and onViewStateRestored may then reload it.
     */
    private FilterState filterState;

    private FilterModelMapper filterConverter = new FilterModelMapper();

    private Resources resources;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_subscription, container, false);
    }

    public AddSubscriptionFragment() {
        filterState = new FilterState();
    }

    /**
     * 当前的提交状态.
     */
    private void setSubmitting(boolean isSubmitting) {
        // Disabling while a request is in flight prevents a second subscribe call; the progress
        // flag shows the spinner on the same view.
        submitButton.setEnabled(!isSubmitting);
        submitButton.setProgressing(isSubmitting);
    }

    private boolean shouldBackToList() {
        Bundle bundle = getArguments();
        // Missing arguments and a missing key both count as false.
        return (bundle != null) && bundle.getBoolean(SHOULD_BACK_SUBSCRIPTION_LIST, false);
    }

    private void backToSubscriptionList() {
        // These checks stop the transaction once the fragment is gone or the activity is closing;
        // commitAllowingStateLoss lets it run even after state was saved, as when a network result
        // arrives late. If no list fragment is found, this fragment is only removed.
        if (!isDetached() && isAdded() &&
                getActivity() != null && !getActivity().isFinishing()) {
            final FragmentManager fragmentManager = getFragmentManager();
            Fragment listFragment = fragmentManager.findFragmentByTag(SubscriptionListFragment.TAG);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (listFragment != null) {
                transaction.show(listFragment);
            }
            // executePendingTransactions applies the removal at once rather than on a later loop
            // pass.
            transaction.remove(this).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isReady() {
        // When opened from the subscription list this returns to it and reports true; otherwise it
        // does nothing and reports false.
        if (shouldBackToList()) {
            backToSubscriptionList();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultHandler = new ResultHandler();
        rangeBinders = new ArrayList<>();
        // The filter survives view recreation, so it is emptied here; onViewStateRestored runs
        // after this method and can load a saved filter back.
        filterState.getFilter().clear();
        resources = view.getResources();
        ((TitleBar) view.findViewById(R.id.title_bar)).setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSubscriptionFragment.this.onBackClicked();
            }
        });
        initFilterPanel(view);
        initSellAdditionalPanel(view);
        initRangeBars(view);
        bindSubmitButton(view);
        // Registration lets onEventMainThread receive FilterChangedEvent; it is undone in
        // onDestroy.
        EventDispatcher.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
    }

    private void onBackClicked() {
        if (shouldBackToList()) {
            backToSubscriptionList();
        } else {
            // Without the argument flag, back closes the whole host activity.
            getActivity().finish();
        }
    }

    public void bindSubmitButton(View container) {
        submitButton = (ExtendedTextView) container.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                final boolean shouldBack = shouldBackToList();
                // "fh" records the entry point: "add_subscription" when opened from the list,
                // "user" otherwise. The event is logged even when the filter is empty and submit
                // then sends nothing.
                params.put("fh", shouldBack ? "add_subscription" : "user");
                params.put("filter_params", JsonUtil.toJson(filterState.getParams()));
                StatisticUtils.logEventWithParams("add_subscription_confirm_click", params);
                filterState.submit();
            }
        });
    }

    public static Fragment newInstance() {
        return new AddSubscriptionFragment();
    }

    /**
     * 初始化筛选车辆（层次）.
     */
    private void initFilterPanel(View container) {
        // 只添加级别筛选
        List<FilterGridPanel.GridConfig> configs = new ArrayList<>();
        // Only the level grid is configured; the id array lists the title and item views belonging
        // to it.
        configs.add(new FilterGridPanel.GridConfig(FilterType.FILTER_LEVEL,
                R.id.filter_level_items, new int[]{
                R.id.filter_level_title,
                R.id.filter_level_items
        }));
        filterPanel = new FilterGridPanel(container, getActivity(), filterState, configs);
        //设置筛选筛选项的内容
        refreshFilterPanel();
    }

    /**
     * 刷新FilterPanel.
     */
    private void refreshFilterPanel() {
        if (filterPanel != null) {
            // Options come from the shared SearchFilterCache, grouped by filter type, so each call
            // picks up the newest cached filters.
            filterPanel.updateOptions(filterConverter.groupByFilterType
                    (SearchFilterCache.getInstance().getFilters()));
        }
    }

    private void initSellAdditionalPanel(View container) {
        sellAdditionalPanel = new BrandSelector(this, filterState);
        sellAdditionalPanel.bindViews(container);
    }

    private void initRangeBars(View container) {

        RangeBar rangeBar = (RangeBar) container.findViewById(R.id.price_selector);
        // The price adapter covers indices 0 to the configured tick count minus one, while the
        // binder's own full range comes from the bar's tick count.
        PriceRangeAdapter priceRangeAdapter = new PriceRangeAdapter(0,
                resources.getInteger(R.integer.filter_price_tick_count) - 1,
                null, resources.getString(R.string.common_select_all));
        RangeBinder binder = new RangeBinder(rangeBar, priceRangeAdapter, priceRangeAdapter,
                filterState, FilterType.FILTER_PRICE);
        rangeBinders.add(binder);

        rangeBar = (RangeBar) container.findViewById(R.id.age_selector);
        RangeBar.TickRangeAdapter ageRangeAdapter = new RangeBar.TickRangeAdapter();
        binder = new RangeBinder(rangeBar, ageRangeAdapter, ageRangeAdapter,
                filterState, FilterType.FILTER_AGE);
        rangeBinders.add(binder);

        rangeBar = (RangeBar) container.findViewById(R.id.mileage_selector);
        RangeBar.TickRangeAdapter mileageRangeAdapter = new RangeBar.TickRangeAdapter();
        binder = new RangeBinder(rangeBar, mileageRangeAdapter, mileageRangeAdapter,
                filterState, FilterType.FILTER_MILEAGE);
        rangeBinders.add(binder);

        // Listeners are attached only after all three binders exist.
        for (RangeBinder rangeBinder : rangeBinders) {
            rangeBinder.bindRangeBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for an empty filter, so restoring then leaves the cleared filter in
        // place.
        filterState.saveState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // restoreState is a no-op for a null bundle or a missing key.
        filterState.restoreState(savedInstanceState);

        // With saved state, the grid and brand label are redrawn from the restored filter and the
        // range bars are not moved. On a fresh view each bar is set back to its full range and its
        // type cleared.
        if (savedInstanceState != null) {
            if (filterPanel != null) {
                filterPanel.refreshAll();
            }

            sellAdditionalPanel.showSelectedBrand(filterState.getBrandName(),
                    filterState.getSeriesName(), "");
        } else {
            for (RangeBinder binder : rangeBinders) {
                binder.resetRange();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are passed on only for RESULT_OK; handleActivityResult does all the work,
        // so the body stays empty.
        if (resultCode == Activity.RESULT_OK &&
                (sellAdditionalPanel != null &&
                        sellAdditionalPanel.handleActivityResult(requestCode, resultCode, data))) {
            //上面已经做了具体处理, 这里不做任何事情.
        }
    }

    /**
     * Single owner of the current filter: the grid, range bars and brand selector all write
     * through it. It touches submitButton directly, so its callbacks rely on bindSubmitButton
     * having run.
     */
    private class FilterState implements BrandSelector.BrandSelectionListener, FilterActionCallback {

        private final static String bundleKey = "add_subscription";

        /**
         * 当前选择的筛选条件.
         */
        @NonNull
        private Filter filter = new FilterComposer();

        @NonNull
        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public void onFilterInfoSet(@NonNull FilterType type, @NonNull String code,
                                    @NonNull FilterInfo info) {
            // Any added value enables submit; removals disable it only once the count reaches
            // zero.
            filter.addValue(type, code, info);
            submitButton.setEnabled(true);
        }

        @Override
        public void onFilterValueSelected(@NonNull FilterType type, @NonNull String value) {
            // Removes the given value of that type, and disables submit if the filter is left
            // empty.
            filter.removeValue(type, value);
            if (filter.count() <= 0) {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void onFilterCleared(@NonNull FilterType type) {
            filter.removeType(type);
            if (filter.count() <= 0) {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public boolean isFilterValueSelected(@NonNull FilterType type, @NonNull String value) {
            return filter.hasValue(type, value);
        }

        @Override
        public void onFilterLoaded(@NonNull Filter filter) {
            // Replaces the whole filter, and the button state follows the loaded filter's count.
            submitButton.setEnabled(filter.count() > 0);
            this.filter = filter;
        }

        public void saveState(@NonNull Bundle outState) {
            if (filter.count() > 0) {
                outState.putParcelable(bundleKey, filter);
            }
        }

        public void restoreState(@Nullable Bundle inState) {
            if (inState != null) {
                Parcelable parcelable = inState.getParcelable(bundleKey);
                if (parcelable != null) {
                    // The cast matches what saveState stores, since the filter starts as a
                    // FilterComposer.
                    onFilterLoaded((FilterComposer) parcelable);
                }
            }
        }

        @NonNull
        public Map<String, String> getParams() {
            return filter.getValueMap();
        }

        public void submit() {
            // An empty filter sends nothing and leaves the button as is. Otherwise the button
            // stays disabled until ResultHandler resets it, and the page name sent matches the
            // tracking label.
            if (filter.count() > 0) {
                setSubmitting(true);
                FetchSubscription.subscribe(JsonUtil.toJson(filter.getValueMap()),
                        "新增订阅页", new SubscriptionCallback(resultHandler));
            }
        }

        @Override
        public void onBrandSelected(@Nullable String brandName, @Nullable String seriesName) {
            // Clearing the brand also clears the series, and a series is only kept alongside a
            // brand. For example, brand "A" with an empty series sets brand "A" and removes any
            // series. The name serves as both code and display text.
            if (TextUtils.isEmpty(brandName)) {
                onFilterCleared(FilterType.FILTER_BRAND);
                onFilterCleared(FilterType.FILTER_CAR_SERIES);
            } else {
                onFilterInfoSet(FilterType.FILTER_BRAND, brandName, new FilterInfo(brandName));
                if (TextUtils.isEmpty(seriesName)) {
                    onFilterCleared(FilterType.FILTER_CAR_SERIES);
                } else {
                    onFilterInfoSet(FilterType.FILTER_CAR_SERIES, seriesName,
                            new FilterInfo(seriesName));
                }
            }
        }

        @Nullable
        @Override
        public String getBrandName() {
            // Both names are read back from the filter, so they reflect onBrandSelected or a
            // restored filter alike.
            return FilterParser.valueOf(filter, FilterType.FILTER_BRAND);
        }

        @Nullable
        @Override
        public String getSeriesName() {
            return FilterParser.valueOf(filter, FilterType.FILTER_CAR_SERIES);
        }
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.ADD_SUBSCRIPTION;
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{
                "新增订阅页",
                "add_subscription",
        };
    }

    /**
     * Both outcomes end the submitting state. Success also calls backToSubscriptionList whether or
     * not the list flag was set.
     */
    private class ResultHandler {

        public void onSubscribeSuccess() {
            setSubmitting(false);
            backToSubscriptionList();
        }

        public void onSubscribeFail() {
            setSubmitting(false);
        }
    }

    /**
     * Ties one RangeBar to one filter type; the span minIndex..maxIndex counts as the unlimited
     * full range.
     */
    public static class RangeBinder {

        public RangeBinder(RangeBar rangeBar, RangeBar.TickFormatter leftFormatter,
                           RangeBar.TickFormatter rightFormatter, int minIndex,
                           int maxIndex, FilterActionCallback
                                   filterListener, FilterType filterType) {
            this.rangeBar = rangeBar;
            this.leftFormatter = leftFormatter;
            this.rightFormatter = rightFormatter;
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.filterListener = filterListener;
            this.filterType = filterType;
        }

        public RangeBinder(RangeBar rangeBar, RangeBar.TickFormatter leftFormatter,
                           RangeBar.TickFormatter rightFormatter,
                           FilterActionCallback filterListener, FilterType filterType) {
            // Defaults to the bar's whole tick range, so a bar with 10 ticks gives 0..9.
            this(rangeBar, leftFormatter, rightFormatter, 0, rangeBar
                    .getTickCount() - 1, filterListener, filterType);
        }

        public RangeBar rangeBar;

        public RangeBar.TickFormatter leftFormatter;

        public RangeBar.TickFormatter rightFormatter;

        public int minIndex, maxIndex;

        public FilterActionCallback filterListener;

        public FilterType filterType;

        public void bindRangeBar() {
            this.rangeBar.setTickFormatters(leftFormatter, rightFormatter);
            this.rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

                }

                @Override
                public void onOffsetChanged(float leftPinValue, float rightPinValue) {
                }

                @Override
                public void onIndexChanged(int left, int right) {
                    // Both thumbs at the ends clear the type. Otherwise the code joins the two
                    // formatted values, so values "3" and "5" give "3-5", and the display text
                    // falls back to that code when FilterTextFormatter returns null.
                    if (left == minIndex && right == maxIndex) {
                        // 选中全部范围时视为不限
                        filterListener.onFilterCleared(filterType);
                    } else {
                        String code = leftFormatter.format(left).value + "-" +
                                rightFormatter.format(right).value;
                        String text = FilterTextFormatter.formatValue(filterType, code);
                        filterListener.onFilterInfoSet(filterType, code, new FilterInfo(text != null ? text : code));
                    }
                }
            });
        }

        public void resetRange() {
            // The thumbs move to the full range and the type is cleared explicitly, so the filter
            // matches the bar.
            rangeBar.setThumbIndices(minIndex, maxIndex);
            filterListener.onFilterCleared(filterType);
        }
    }

    /**
     * Handler for FilterChangedEvent while registered; it reloads the grid options from the cache.
     */
    public void onEventMainThread(FilterChangedEvent event) {
        refreshFilterPanel();
    }

    /**
     * Static with a weak reference, so a pending request does not hold the page; toasts still show
     * after the handler is gone.
     */
    public static class SubscriptionCallback extends ApiCallback<FetchSubscription.SubscriptionResponse> {

        /**
         * 弱引用页面
         */
        private WeakReference<ResultHandler> pageRef;

        public SubscriptionCallback(ResultHandler page) {
            super();
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void onSuccess(@Nullable FetchSubscription.SubscriptionResponse response) {
            super.onSuccess(response);
            ResultHandler subscriptionPage = pageRef.get();
            int notifyResId;
            // A null response, or one neither successful nor already existing, counts as failure.
            // An existing subscription shows the repeat message as a fail toast but still takes
            // the success path, and both success cases post a ReferenceHolder event.
            if (response == null || !(response.isSuccess() || response.ifExisted())) {
                // 订阅失败

                if (subscriptionPage != null) {
                    subscriptionPage.onSubscribeFail();
                }
                notifyResId = R.string.subscript_fail;
            } else {
                notifyResId = response.ifExisted() ? R.string.subscript_repeat :
                        R.string.subscript_succ;
                if (subscriptionPage != null) {
                    subscriptionPage.onSubscribeSuccess();
                }
                EventDispatcher.post(new ReferenceHolder());
            }

            if (notifyResId == R.string.subscript_succ) {
                ToastUtil.showSuccessToast(notifyResId);

            } else {
                ToastUtil.showFailToast(notifyResId);
            }
        }

        @Override
        public void onError(@NonNull ApiErrorCodes.RequestError error) {
            super.onError(error);
            // Request errors show the fail toast and reset the button if the handler is still
            // alive.
            ToastUtil.showFailToast(R.string.subscript_fail);
            ResultHandler subscriptionPage = pageRef.get();
            if (subscriptionPage != null) {
                subscriptionPage.onSubscribeFail();
            }
        }
    }
}
