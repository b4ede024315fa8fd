/*
 * Drives one page of a recommended-car list. It wires a pull-to-refresh frame, a RecyclerView with
 * header and footer, a load-fail view and an empty default page, then fetches pages from
 * ZDRecommendRepository by date, offset and optional price. Results come back through the
 * RecommendCallback methods. Fetches start from initData, reload, pull-to-refresh or the footer's
 * load-more listener, and each answer passes through handleRecommendResponse. That method fills
 * the adapter, updates the footer and may fall back to an unfiltered fetch. An EventSubscriber
 * registered in the constructor reacts to price, refresh and page-selection events, so release
 * must be called to unregister it and cancel the pending request.
 */
package com.zaldevan.carapp.zdrecommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendRepository;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.refresh.RefreshHeaderHelper;
import com.zaldevan.carapp.zdrecommend.adapter.RecommendListAdapter;
import com.zaldevan.carapp.zdrecommend.model.CarListRefreshEvent;
import com.zaldevan.carapp.zdrecommend.model.ItemSelection;
import com.zaldevan.carapp.zdrecommend.model.PriceRangeEvent;
import com.zaldevan.carapp.zdrecommend.filter.PriceFilterView;
import com.zaldevan.style.view.CommonLoadingView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Each fetch passes this controller as the callback, so repository answers arrive in
 * onRecommendResult.
 */
public class ZDRecommendPageController
        implements ZDRecommendRepository.RecommendCallback {
    /**
     * Bundle keys read by saveState and restoreState; each must stay distinct or one flag would
     * overwrite another in the bundle.
     */
    private static final String FIRST_CLICK_KEY = "key_is_first_click";
    private static final String CUR_PAGE_VISIBLE_KEY = "key_is_cur_page_visible";
    private static final String REFRESHING_KEY = "key_is_refreshing";
    private static final String HAS_DATA_BY_PRICE_KEY = "key_has_data_when_fetch_by_price";
    private static final String NO_MORE_KEY = "key_is_no_more";
    private static final String DEFAULT_IN_KEY = "key_is_default_in";

    private Activity activity;
    CommonLoadingView loadingView;
    private PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    RecommendListAdapter listAdapter;

    public int pageType;
    private int pageIndex;
    /**
     * Start position of the next fetch: 0 for a fresh load, the adapter's data count for
     * load-more. isFirstPage tests it when the answer arrives, so it must not change between a
     * request and its handling.
     */
    private int offset;

    private static final String KEY_DATE = "key_date";
    private static final String KEY_PAGE_INDEX = "key_page_index";
    private static final String KEY_PAGE_TYPE = "page_type";
    private String date;
    /**
     * Price filter sent with loadData; an empty or null value means the request is unfiltered.
     */
    private String price;

    private ListFooter footer;
    private View loadFailView;
    private CommonEmptyPage networkErrorPage;
    private FavoriteBookmarkManager actionProvider;

    /**
     * True only while item 0 is fully visible and scrolling is idle; checkCanDoRefresh lets
     * pull-to-refresh start only then.
     */
    private boolean atTop;
    private Subscription subscription;
    /**
     * Set by pull-to-refresh; lets an empty or failed answer end the refresh without showing the
     * load-fail view.
     */
    private boolean refreshing;
    /**
     * Set by loadData when a price is sent and cleared after each answer, so during handling it
     * tells whether the request just answered carried a price.
     */
    private boolean hasPriceFilter;
    LinearLayout firstDefaultPage;
    TextView emptyTipView;
    /**
     * Latest price from a filter event; copied into price at once if the page is visible,
     * otherwise later in onPageSelected.
     */
    private String pendingPrice;
    private boolean initialLoadEnabled;

    private boolean isDefaultIn;
    /**
     * Guards initData so the first load runs once; onPageSelected re-arms it when the pending
     * price differs from the loaded one.
     */
    private boolean firstClick = true;
    private boolean pageVisible = false;
    /**
     * Whether the last price-filtered fetch returned items; onLoadMore uses it to choose between
     * the priced and the unfiltered request.
     */
    private boolean hasDataByPrice = false;
    /**
     * Set once the adapter holds the server's full count; the scroll listener then stops
     * triggering load-more until pull-to-refresh clears it.
     */
    private boolean noMore = false;
    AppointTracker dataSource;

    private EventSubscriber eventSubscriber = new EventSubscriber();

    /**
     * Finds the views and decides from pageType and initialLoadEnabled whether this page is
     * visible on entry. It then builds the adapter and footer, registers for events and, for a
     * default-entry page, calls initData.
     */
    public ZDRecommendPageController(Activity activity, View rootView, int pageType,
                                     boolean initialLoadEnabled, String date, int pageIndex) {
        this.activity = activity;
        this.pageType = pageType;
        this.initialLoadEnabled = initialLoadEnabled;
        this.date = date;
        this.pageIndex = pageIndex;

        if (activity instanceof ZDRecommendActivity) {
            actionProvider = ((ZDRecommendActivity) activity).getBizHelper();
        }
        loadingView = (CommonLoadingView) rootView.findViewById(R.id.common_loading_view);
        hideLoading();
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.sub_refresh_ptr);
        RefreshHeaderHelper.init(this.activity, refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return atTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts over from offset 0 with the current price; noMore is cleared so
                // load-more works again after the list is replaced.
                setNoMore(false);
                refreshing = true;
                offset = 0;
                loadData();
            }
        });
        refreshLayout.setVisibility(View.VISIBLE);

        // Type 4 is always entered by default. With initialLoadEnabled, types 1 and 2 are too, and
        // type 1 also hides the refresh frame; without it, only type 1 is. Other pages wait for
        // onPageSelected or an event.
        if (isPageTypeFour()) {
            pageVisible = true;
            isDefaultIn = true;
        } else {
            if (initialLoadEnabled) {
                if (isPageTypeTwo()) {
                    pageVisible = true;
                    isDefaultIn = true;
                } else if (isPageTypeOne()) {
                    pageVisible = true;
                    isDefaultIn = true;
                    refreshLayout.setVisibility(View.GONE);
                }
            } else {
                if (isPageTypeOne()) {
                    pageVisible = true;
                    isDefaultIn = true;
                }
            }
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.zd_recommend_list);
        dataSource = new AppointTracker(this.activity, new AppointDispatcher(this.activity));
        listAdapter = new RecommendListAdapter(activity, actionProvider, dataSource);
        listAdapter.setHeaderView((LinearLayout) LayoutInflater.from(this.activity).inflate(
                R.layout.zd_recommend_header_item, null));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int topPosition = manager.findFirstCompletelyVisibleItemPosition();
                    atTop = topPosition == 0;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll that is not idle clears atTop; onScrolled sets it again only when
                // item 0 is fully visible.
                atTop = atTop && newState == RecyclerView.SCROLL_STATE_IDLE;

                if (noMore) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int topPosition = manager.findLastVisibleItemPosition();
                        int itemCount = manager.getChildCount();
                        // Worked number: with an item count of 12, needLoadPos is 10, so load-more
                        // starts once position 10 or later is the last visible item.
                        int bottomPosition = manager.getItemCount();
                        if (itemCount > 0) {
                            // start loading more when scrolled within two items of the end
                            int needLoadPos = bottomPosition - 2;
                            if (topPosition >= needLoadPos) {
                                // Putting the footer into Loading is what starts the fetch: its
                                // LoadingListener calls onLoadMore.
                                footer.setState(ListFooter.ListFooterState.Loading);
                            }
                        }
                    }
                }
            }
        });

        footer = new ListFooter(this.activity);
        footer.setState(ListFooter.ListFooterState.Idle);
        footer.setNoMoreText(new SpannableString("没有更多"));
        footer.setLoadingListener(new ListFooter.LoadingListener() {
            @Override
            public void onLoading() {
                onLoadMore();
            }
        });
        // The footer gets a fixed height from resources and matches the list's width.
        int footerHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.header_height_48dp);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.height = footerHeight;
        footer.getView().setLayoutParams(layoutParams);
        listAdapter.setFooterView(footer.getView());

        recyclerView.setAdapter(listAdapter);

        loadFailView = rootView.findViewById(R.id.load_fail);
        networkErrorPage = (CommonEmptyPage) rootView.findViewById(R.id.network_error);
        // Retry hides the fail view and reloads the first page with the current price.
        networkErrorPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                setLoadFailVisible(false);
                reload();
            }
        });

        firstDefaultPage = (LinearLayout) rootView.findViewById(R.id.first_default_page);
        emptyTipView = (TextView) rootView.findViewById(R.id.recommend_empty_tip);

        // Paired with the unregister call in release.
        EventDispatcher.register(eventSubscriber);

        if (isDefaultIn) {
            initData();
        }
    }

    /**
     * Load-more continues from the number of items already held. For example, with 20 items loaded
     * the next request asks from offset 20, and it sends the price only if the price-filtered list
     * is what is showing.
     */
    private void onLoadMore() {
        offset = listAdapter.getDataCount();
        if (hasDataByPrice) {
            loadData();
        } else {
            loadDataWithoutPrice();
        }
    }

    /**
     * Called when the pager selects a page. A visible page whose pending price differs from the
     * loaded one re-arms firstClick so initData fetches again. Otherwise initData acts only if
     * this page has never loaded.
     */
    public void onPageSelected(int index) {
        if (index == pageIndex) {
            pageVisible = true;
        } else {
            pageVisible = false;
        }
        if (pageVisible && !TextUtils.equals(pendingPrice, price)) {
            price = pendingPrice;
            firstClick = true;
            initData();
        } else {
            initData();
        }
    }

    /**
     * Reads the saved filter price into both price and pendingPrice. Type 1 pages with
     * initialLoadEnabled show the empty page, and other type 1 pages go through
     * setEmptyState(false), which reloads. All other types reload directly.
     */
    public void initData() {
        if (firstClick) {
            firstClick = false;
            pendingPrice = price = PriceFilterView.getSavedPrice();
            if (isPageTypeOne()) {
                setEmptyState(initialLoadEnabled);
            } else {
                reload();
            }
        }
    }

    /**
     * Stores paging and status flags only. price, pendingPrice, offset and hasPriceFilter are not
     * saved, so initData reads the saved price again whenever firstClick comes back true.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putInt(KEY_PAGE_INDEX, pageIndex);
            outState.putString(KEY_DATE, date);
            outState.putInt(KEY_PAGE_TYPE, pageType);
            outState.putBoolean(DEFAULT_IN_KEY, isDefaultIn);
            outState.putBoolean(FIRST_CLICK_KEY, firstClick);
            outState.putBoolean(CUR_PAGE_VISIBLE_KEY, pageVisible);
            outState.putBoolean(REFRESHING_KEY, refreshing);
            outState.putBoolean(HAS_DATA_BY_PRICE_KEY, hasDataByPrice);
            outState.putBoolean(NO_MORE_KEY, noMore);
        }
    }

    /**
     * Missing keys read back as 0, null or false, so a bundle without these entries resets every
     * flag, including firstClick.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX);
            pageType = savedInstanceState.getInt(KEY_PAGE_TYPE);
            date = savedInstanceState.getString(KEY_DATE);
            isDefaultIn = savedInstanceState.getBoolean(DEFAULT_IN_KEY);
            firstClick = savedInstanceState.getBoolean(FIRST_CLICK_KEY);
            pageVisible = savedInstanceState.getBoolean(CUR_PAGE_VISIBLE_KEY);
            refreshing = savedInstanceState.getBoolean(REFRESHING_KEY);
            hasDataByPrice = savedInstanceState.getBoolean(HAS_DATA_BY_PRICE_KEY);
            noMore = savedInstanceState.getBoolean(NO_MORE_KEY);
        }
    }

    private void setLoadFailVisible(boolean visible) {
        if (visible) {
            loadFailView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the fail view's layout space while it is hidden.
            loadFailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true hides the list and shows the default page with a time tip; false shows the list and
     * starts a reload from offset 0.
     */
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            firstDefaultPage.setVisibility(View.VISIBLE);
            // The tip's format string receives one argument: the time-of-day text followed by the
            // hour text.
            emptyTipView.setText(String.format(CarApp.getInstance().getString(
                    R.string.zd_recommend_empty_page_tip),
                    RecommendTimeHelper.getShowAmPm() + RecommendTimeHelper.getShowHour()));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            firstDefaultPage.setVisibility(View.GONE);
            reload();
        }
    }

    private boolean hasActivity() {
        return activity != null;
    }

    /**
     * Sends the current price. Any unfinished earlier request is unsubscribed first, so a late
     * answer from it cannot overwrite the list.
     */
    public void loadData() {
        if (hasActivity()) {
            if (!TextUtils.isEmpty(price)) {
                hasPriceFilter = true;
            }
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = ZDRecommendRepository.getInstance().fetchRecommendInfo(date, offset, price, false, this);
        }
    }

    /**
     * Cancels the request in flight, unregisters the bookmark helper if the activity supplied one,
     * and unregisters the event subscriber; call it when the page goes away.
     */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (actionProvider != null) {
            actionProvider.unregister();
        }
        EventDispatcher.unregister(eventSubscriber);
    }

    private boolean isPageTypeFour() {
        return pageType == 4;
    }

    private boolean isPageTypeOne() {
        return pageType == 1;
    }

    private boolean isPageTypeTwo() {
        return pageType == 2;
    }

    public void showLoading() {
        loadingView.show();
    }

    public void hideLoading() {
        loadingView.hide();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Shows the spinner and fetches the first page with the current price; handleRecommendResponse
     * hides the spinner.
     */
    public void reload() {
        showLoading();
        offset = 0;
        loadData();
    }

    /**
     * Same request as loadData but with a null price, used for load-more when the visible list
     * came from the unfiltered fallback; it leaves hasPriceFilter unchanged.
     */
    public void loadDataWithoutPrice() {
        if (hasActivity()) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = ZDRecommendRepository.getInstance().fetchRecommendInfo(date, offset, null, false, this);
        }
    }

    /**
     * Unfiltered first page with the spinner; handleRecommendResponse calls it after a
     * price-filtered fetch comes back empty.
     */
    public void resetAndLoad() {
        if (hasActivity()) {
            showLoading();
            offset = 0;
            subscription = ZDRecommendRepository.getInstance().fetchRecommendInfo(date, offset, null, false, this);
        }
    }

    @Override
    public void onSwitchResult(ZDRecommendRepository.ZDRecommendSwitchResponse response) {
    }

    private boolean isFirstPage() {
        return offset == 0;
    }

    private boolean isRefreshing() {
        return refreshing;
    }

    private void clearRefreshing() {
        refreshing = false;
    }

    private boolean hasPriceFilter() {
        return hasPriceFilter;
    }

    private void setHasDataByPrice(boolean hasData) {
        hasDataByPrice = hasData;
    }

    private boolean hasDataByPrice() {
        return hasDataByPrice;
    }

    /**
     * Compares the adapter's total count with the server's count. For example, 20 held of a count
     * of 20 sets noMore and puts the footer in its Fail state, while 10 of 20 leaves it Idle so
     * more can load.
     */
    private void updateFooterState(int totalCount) {
        footer.setState(listAdapter.getTotalCount() >= totalCount ?
                ListFooter.ListFooterState.Fail : ListFooter.ListFooterState.Idle);
        setNoMore(listAdapter.getTotalCount() >= totalCount);
    }

    /**
     * price is the value the repository reports for this answer, and this.price is the page's
     * current filter. When a filter is set but the answer reports none, the header item is shown
     * with the filter.
     */
    private void handleRecommendResponse(String price, ZDRecommendRepository.ZDRecommendResponse response) {
        hideLoading();
        listAdapter.setFooterItem(false);
        if (response != null && response.isSuccess()) {
            if (!CollectionUtils.isEmpty(response.body)) {
                clearRefreshing();
                // A first page replaces the items; later pages append.
                if (isFirstPage()) {
                    listAdapter.setItems(response.body);
                } else {
                    listAdapter.addItems(response.body);
                }
                if (!TextUtils.isEmpty(this.price) && TextUtils.isEmpty(price)) {
                    listAdapter.setHeaderItem(true, this.price);
                } else {
                    listAdapter.setHeaderItem(false, this.price);
                }
                listAdapter.setFooterItem(true);
                listAdapter.notifyDataSetChanged();

                // After a fresh first page, jump to item 0 so the new list starts at the top.
                if (isFirstPage()) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                // A priced request that returned items makes later load-more calls keep the price.
                if (hasPriceFilter()) {
                    setHasDataByPrice(true);
                }
                updateFooterState(response.count);
                trackPageIn(response);
            } else {
                footer.setState(ListFooter.ListFooterState.Idle);
                if (hasPriceFilter()) {
                    setHasDataByPrice(false);
                }
                // An empty price-filtered answer shows the header with the filter and falls back
                // to an unfiltered first page through resetAndLoad.
                if (hasPriceFilter()) {
                    clearRefreshing();
                    listAdapter.setHeaderItem(true, this.price);
                    resetAndLoad();
                } else if (!TextUtils.isEmpty(this.price) && TextUtils.isEmpty(price)) {
                    clearRefreshing();
                    listAdapter.setHeaderItem(true, this.price);
                } else {
                    listAdapter.setHeaderItem(false, this.price);
                    // An empty pull-to-refresh answer just ends the refresh. An empty first load
                    // shows the fail view, and an empty later page changes nothing else.
                    if (isRefreshing()) {
                        clearRefreshing();
                    } else {
                        clearRefreshing();
                        if (isFirstPage()) {
                            setLoadFailVisible(true);
                        }
                    }
                }
            }
        } else {
            // An unsuccessful or missing answer drops the price-based load-more mode. It shows the
            // fail view only for a first-page load that was not a pull-to-refresh.
            footer.setState(ListFooter.ListFooterState.Idle);
            if (hasPriceFilter()) {
                setHasDataByPrice(false);
            }
            if (isRefreshing()) {
                clearRefreshing();
            } else if (isFirstPage()) {
                setLoadFailVisible(true);
            }
        }
    }

    /**
     * Ends the pull-to-refresh animation if it is running, then handles the answer.
     */
    @Override
    public void onRecommendResult(String price, ZDRecommendRepository.ZDRecommendResponse response) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        handleRecommendResponse(price, response);
        // Cleared last so handleRecommendResponse still sees whether this request carried a price.
        // The fallback started by resetAndLoad sends no price and does not set the flag.
        hasPriceFilter = false;
    }

    /**
     * Reports a page-in event for a successful answer. It includes the selected cities, the GPS
     * city if known, the returned car ids as JSON, the price, server count, date, start offset and
     * page index. An entry-type label is chosen by isDefaultIn.
     */
    private void trackPageIn(ZDRecommendRepository.ZDRecommendResponse response) {
        if (response != null && response.isSuccess()) {
            EventTracker eventTracker = new EventTracker("goodcar_recommend_page_in");
            eventTracker.putString("search_city", ZDRecommendRepository.getSelectedCities());

            ArrayList<String> carIds = new ArrayList<>();
            if (response != null) {
                List<ZDRecommendItem> items = response.body;
                if (items != null && !items.isEmpty()) {
                    for (ZDRecommendItem item : items) {
                        carIds.add(item.getId());
                    }
                }
            }
            final String gpsCity = LocationUtil.getGpsCity();
            if (!TextUtils.isEmpty(gpsCity)) {
                eventTracker.putString("gps_city", gpsCity);
            }
            eventTracker.putString("car_id_list", JsonUtil.toJson(carIds));
            eventTracker.putString("price", price);
            eventTracker.putInt("count", response.count);
            eventTracker.putString("date", date);
            eventTracker.putInt("start", offset);
            eventTracker.putInt("index", pageIndex);
            eventTracker.putString("in_type", isDefaultIn ? "默认打开" : "手动切换");
            eventTracker.report();
        }
    }

    /**
     * Event handlers registered through EventDispatcher in the constructor; they read and change
     * the controller's fields directly.
     */
    private class EventSubscriber {
        public void onEventMainThread(PriceRangeEvent event) {
            // Type 1 pages ignore price changes while RecommendTimeHelper reports a countdown at
            // the server time.
            if (isPageTypeOne() && RecommendTimeHelper.isInCountDown(RecommendTimeHelper.getServerTime(false))) {
                return;
            }
            // The new price is always remembered; a hidden page applies it later in
            // onPageSelected.
            pendingPrice = event.getValue();
            if (pageVisible) {
                price = pendingPrice;
                reload();
            }
        }

        /**
         * When a type 1 page's countdown is over, it shows the refresh frame and leaves the empty
         * page, which starts a reload.
         */
        public void onEventMainThread(CarListRefreshEvent event) {
            if (isPageTypeOne() && !RecommendTimeHelper.isInCountDown(RecommendTimeHelper.getServerTime(false))) {
                refreshLayout.setVisibility(View.VISIBLE);
                setEmptyState(false);
            }
        }

        /**
         * Keeps pageVisible in step with the selection state of the page at this controller's
         * index.
         */
        public void onEventMainThread(ItemSelection event) {
            if (event.position == pageIndex) {
                pageVisible = event.selected;
            }
        }
    }
}
