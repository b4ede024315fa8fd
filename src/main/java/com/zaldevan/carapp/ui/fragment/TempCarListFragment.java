/*
 * Hosts the car-for-sale list: a header with search, an image-size toggle and a city filter,
 * filter tags, a brand and series picker, a compare bar and a paged list with a loading footer.
 * onCreateView inflates the layout and wires the header. onViewCreated builds the controllers and
 * the adapter, registers the event subscriber, attaches itself as the view of dataController and
 * loads the first page. dataController then reports back through the CarListView methods such as
 * showBuyList, setOnSelectListener and showMessageRes. City and filter events trigger reloads, and
 * the pendingReload flag makes onResume fetch once more. The small or big image mode lives in the
 * SettingsManager singleton and is read by the toggle, the touch interceptor, the bookmark source
 * and the page request.
 */
package com.zaldevan.carapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.brandseries.SeriesPicker;
import com.zaldevan.carapp.business.buylist.BuyListAdapter;
import com.zaldevan.carapp.business.buylist.BuyListItem;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterStub;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.carlistpage.BuyerFormController;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.FilterResultController;
import com.zaldevan.carapp.carlistpage.QuickPickController;
import com.zaldevan.carapp.carlistpage.SubscribeController;
import com.zaldevan.carapp.carlistpage.compare.BuyCompareManager;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.carlistpage.presenter.CarInfoController;
import com.zaldevan.carapp.carlistpage.router.BuyRouter;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.event.CityEvent;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.infoc.PageRequest;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.search.SearchOption;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.presenter.CarListView;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.adapter.footer.FooterLoadingRecyclerView;
import com.zaldevan.carapp.view.adapter.footer.FooterLoadingView;
import com.zaldevan.carapp.view.adapter.footer.ScrollTouchInterceptor;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.common.FilterExpandController;
import com.zaldevan.carapp.view.common.LoadableFooter;
import com.zaldevan.carapp.view.progressbar.ProgressBarView;
import com.zaldevan.style.view.CommonLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TempCarListFragment extends RouteFragment implements CarListView, Refreshable {
    /**
     * Returned by getPageName for page tracking.
     */
    private static final String PAGE_NAME = "listtempcarfragment";
    private CommonLoadingView loadingView;
    /**
     * 添加加载时不可用浮层
     */
    private ProgressBarView progressBar;
    /**
     * Set only by showLoading, so hideLoading calls loadingView.hide only after a matching show.
     */
    private boolean loadingShown = false;
    /**
     * 列表
     */
    private FooterLoadingRecyclerView carRecyclerView;
    private BuyListAdapter buyList;
    /**
     * 品牌系列选择
     */
    @Nullable
    private SeriesPicker brandSeriesView;
    /**
     * 数据控制器
     */
    private final BuyListController dataController = new CarInfoController();
    /**
     * Built in onViewCreated with a CarListCallbacks instance, so it can call back into this
     * fragment.
     */
    private BuyRouter tipController;
    private SubscribeController carListLoader;
    /**
     * 筛选标签
     */
    private FilterResultController filterTagView;

    /**
     * 筛选头部
     */
    private FilterHeaderController filterController;

    private BuyCompareManager scrollHelper;
    private BuyerFormController listController;

    private QuickPickController carListPage;

    /**
     * Control events
     */
    private final EventSubscriber eventSubscriber = new EventSubscriber();
    /**
     * Set true by city events and consumed by reloadIfPending in onResume, which fetches again and
     * clears it.
     */
    private boolean pendingReload = false;
    private FavoriteBookmarkManager listStyleController;
    @Nullable
    private ScrollTouchInterceptor touchInterceptor;
    private CheckedTextView cityFilterView;
    /**
     * Loaded in onViewCreated; updateCityFilter formats it with the first city name when more than
     * one city is selected.
     */
    private String cityHeaderFormat;

    public static TempCarListFragment newInstance() {
        TempCarListFragment temp = new TempCarListFragment();
        return temp;
    }

    /***
     * 头部初始化
     *
     * @param rootView 根View
     */
    private void initHeader(@NonNull View rootView) {
        // The title click listener has an empty body.
        rootView.findViewById(R.id.list_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Posts a SearchOption and then a FILTER_NONE FilterTypeEvent, so FilterTypeEvent
                // listeners see no filter type selected when search opens.
                StatisticUtils.logEvent("buy_search");
                EventDispatcher.post(new SearchOption(true, "cars_search"));
                EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
            }
        });
        final ImageView sizeSwitch = (ImageView) rootView.findViewById(R.id.image_size_switch);
        // Both drawables are loaded once and reused by the click handler below, which picks one
        // from the current image mode.
        final Drawable bigPictureDrawable = getResources().getDrawable(R.drawable.bigpicture_72_54);
        final Drawable thumbnailDrawable = getResources().getDrawable(R.drawable.thumbnail_72_54);
        sizeSwitch.setImageDrawable(SettingsManager.getInstance().isSmallImagePattern() ? thumbnailDrawable : bigPictureDrawable);
        sizeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode check runs before toggleImagePattern, so the key names the mode being
                // switched to. For example, in small mode it passes "buy_rightupcorner_big_image".
                removeKey(SettingsManager.getInstance().isSmallImagePattern() ? "buy_rightupcorner_big_image" : "buy_rightupcorner_small_image");
                // Toggling first means every read below sees the new mode: the icon, the bookmark
                // source and the interceptor all follow it.
                SettingsManager.getInstance().toggleImagePattern();
                sizeSwitch.setImageDrawable(SettingsManager.getInstance().isSmallImagePattern() ? thumbnailDrawable : bigPictureDrawable);
                listStyleController.setSource(SettingsManager.getInstance().isSmallImagePattern() ? BookmarkSource.CAR_LIST_SMALL : BookmarkSource.CAR_LIST);
                if (touchInterceptor != null) {
                    touchInterceptor.setEnabled(!SettingsManager.getInstance().isSmallImagePattern());
                }
            }
        });
        cityFilterView = (CheckedTextView) rootView.findViewById(R.id.filter_city);
        cityFilterView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("buy_filter_city");
                // Opens the city picker route; the click is logged first.
                openCityPicker();
            }
        });
    }

    private void initConsultButton(@NonNull View rootView) {
        rootView.findViewById(R.id.consult_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("home_car_list_consult_btn_click");
                // Dials the buy phone number held by PhoneNumberConfig from the hosting activity.
                IntentUtil.callPhone(getActivity(), PhoneNumberConfig.getInstance()
                        .getBuyPhone());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View root = inflater.inflate(R.layout.list_fragment_used_car, container, false);
        loadingView = (CommonLoadingView) root.findViewById(R.id.common_loading_view);
        initHeader(root);
        initConsultButton(root);
        // bindViews runs here; onCreate runs later in onActivityCreated, with the saved state.
        carListPage = new QuickPickController();
        carListPage.bindViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carListPage.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the progress overlay, if one was created, so it does not stay up when the page
        // loses focus.
        refresh();
    }

    @Override
    public void onDetach() {
        // releaseResources runs here and again in onDestroy, so its unregister and release calls
        // are made twice in a teardown that reaches both callbacks.
        releaseResources();

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        carListPage.onDestroy();
    }

    @Override
    public void onDestroy() {
        releaseResources();

        carListPage.onPause();

        super.onDestroy();
    }

    private void releaseResources() {
        // Every object released here is created in onViewCreated or initCarList.
        EventDispatcher.unregister(eventSubscriber);

        filterController.unregisterBus();
        carListLoader.unregisterBus();

        listStyleController.unregister();

        scrollHelper.unregister();
        dataController.detachView();
        if (brandSeriesView != null) {
            brandSeriesView.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops the FILTER_START filter type before the first load; reloadIfPending does the same
        // before it refetches.
        FilterManager.getInstance().removeFilterType(Filter.FilterType.FILTER_START);

        final FragmentActivity context = getActivity();
        // carListLoader and filterTagView must exist before initCarList, because initFilterTags
        // binds them. listController must also exist before it, because the adapter takes it.
        carListLoader = new SubscribeController(dataController);
        filterTagView = new FilterResultController(context, this);
        listController = new BuyerFormController(context, this, this);
        listController.release();

        // filterController is read by the list's touch listener and by isReady.
        filterController = new FilterHeaderController(context, this);
        filterController.init();

        initCarList(view);

        // Loaded before any updateCityFilter call from onResume or a CityChangedEvent can use it.
        cityHeaderFormat = DisplayUtils.getString(R.string.city_header_title_format);

        // The cast requires the host activity to be a BaseActivity.
        tipController = new BuyRouter((BaseActivity) getActivity(), new CarListCallbacks());

        // The subscriber is registered before the view is attached and before the first load, so
        // events raised during loading reach it.
        EventDispatcher.register(eventSubscriber);
        dataController.attachView(this);

        // The first page is loaded only while the fragment is attached. If the adapter already
        // holds cars, onNetworkError scrolls the list back to the top.
        if (!isDetached() && isAdded()) {
            refreshList();
            if (buyList.getCarCount() > 0) {
                onNetworkError();
            }
        }
    }

    private void openCityPicker() {
        // Routes to the cities page with select_from set to 1, in INNER open mode.
        Router.getInstance().routeUri(new CustomURI("rrc://cities")
                        .addQueryParam("select_from",
                                Integer.toString(1)),
                RoutingPolicy.OpenMode.INNER);
    }

    private void updateCityFilter() {
        // A null or empty set, or a header not yet bound, leaves the header unchanged.
        Set<String> cities = LocationUtil.getSelectCarCitiesOrDefault();
        if (CollectionUtils.isEmpty(cities) || cityFilterView == null) {
            return;
        }

        List<String> sortedCities = new ArrayList<>(cities);
        // The cities are sorted by natural String order so the shown name is stable. For example,
        // {"B","A"} becomes [A, B]: the size is 2, so the view is checked and the format string is
        // filled with "A". {"A"} alone is unchecked and shows "A" as plain text.
        Collections.sort(sortedCities);
        final String firstCity = sortedCities.get(0);
        if (sortedCities.size() > 1) {
            cityFilterView.setChecked(true);
            cityFilterView.setText(String.format(cityHeaderFormat, firstCity));
        } else {
            cityFilterView.setChecked(false);
            cityFilterView.setText(firstCity);
        }
    }

    /**
     * 初始化车辆列表
     *
     * @param rootView rootView
     */
    private void initCarList(View rootView) {
        carRecyclerView = (FooterLoadingRecyclerView) rootView.findViewById(R.id.buy_list);
        // Intercepting is on only in big-image mode.
        touchInterceptor = new ScrollTouchInterceptor();
        touchInterceptor.setEnabled(!SettingsManager.getInstance().isSmallImagePattern());
        carRecyclerView.setInterceptTouchEventListener(touchInterceptor);

        // The bookmark source matches the current image mode; the size toggle updates it through
        // setSource.
        listStyleController = new FavoriteBookmarkManager(getActivity(), SettingsManager.getInstance().isSmallImagePattern() ? BookmarkSource.CAR_LIST_SMALL : BookmarkSource.CAR_LIST);
        buyList = new BuyListAdapter(getActivity(), listStyleController,
                listController, dataController);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        carRecyclerView.setLayoutManager(manager);
        // The refresh callback null-checks buyList, so compare changes are dropped if they arrive
        // before the adapter exists.
        scrollHelper = new BuyCompareManager(getActivity(), rootView,
                new BuyCompareManager.ListRefresher() {
                    @Override
                    public void refreshList() {
                        if (buyList != null) {
                            buyList.notifyCompareChanged();
                        }
                    }
                });
        buyList.setCompareManager(scrollHelper);
        // 筛选
        View filterResultTag = rootView.findViewById(R.id.list_filter_result_tag);

        // No reference is kept; the controller is only bound to the expandable container.
        new FilterExpandController().bind(rootView.findViewById(R.id.expandable_container));

        initFilterTags(filterResultTag.findViewById(R.id.filter_tag));
        // 加载footer
        final FooterLoadingView footerView = (FooterLoadingView)
                LayoutInflater.from(getActivity()).inflate(
                        R.layout.buy_list_loading_footer, carRecyclerView, false);
        // The failure text is the no-car notice formatted with the buy phone number.
        String notice = getString(R.string.list_tempcar_nocar_notice);
        TextView failText = ((TextView) footerView.findViewById(R.id.fail_text));
        failText.setText(String.format(notice, PhoneNumberConfig.getInstance().getBuyPhone()));
        // When the footer asks for more, the request is logged and routed through loadNextPage to
        // dataController.loadMore.
        footerView.setLoader(new LoadableFooter.Loader() {
            @Override
            public void load() {
                StatisticUtils.logEvent("buy_list_next_page");
                loadNextPage();
            }
        });
        // The footer starts Idle; later states come from dataController through
        // setOnSelectListener.
        footerView.setState(LoadableFooter.FooterState.Idle);
        carRecyclerView.setFooterLoadingView(footerView);
        // adapter
        carRecyclerView.setAdapter(buyList);
        // Returning true consumes the touch while any filter panel is open, so the list neither
        // scrolls nor takes taps. With FILTER_NONE the RecyclerView handles the touch normally.
        carRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return filterController.getCurrentFilter() != FilterHeaderController.FilterType.FILTER_NONE;
            }
        });
        // The brand and series picker binds to the same filter result container as the filter
        // tags.
        initBrandSeries(filterResultTag);
    }

    /**
     * 初始化筛选标签
     *
     * @param view view
     */
    private void initFilterTags(View view) {
        carListLoader.bindView(view);
        filterTagView.bindView((ViewGroup) view);
    }

    /**
     * 初始化品牌系列
     *
     * @param filterResultTag 筛选标签view
     */
    private void initBrandSeries(View filterResultTag) {
        brandSeriesView = new SeriesPicker("list");
        brandSeriesView.bind(filterResultTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listController != null &&
                listController.handleBrandResult(requestCode, resultCode, data)) {
        }
    }

    private void loadNextPage() {
        dataController.loadMore();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listController is assigned in onViewCreated, so these state hooks skip it when it has
        // not been built yet.
        if (listController != null) {
            listController.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (listController != null) {
            listController.restoreState(savedInstanceState);
        }
    }

    @Override
    public void hideProgress() {

        // A quick pick is scheduled only while the list helper is showing.
        if (carListPage.isListHelperShowing()) {
            carListPage.scheduleQuickPick();
        }
    }

    @Override
    public void showProgress() {
        // Progress callbacks enable the subscribe controller's view; dismissDialog disables it
        // again.
        carListLoader.enableView();
    }

    @Override
    public void dismissDialog() {
        carListLoader.disableView();
    }

    @Override
    public boolean isReady() {
        // True only when the header controller exists and its onBackPressed returns true.
        return filterController != null && filterController.onBackPressed();
    }

    private void refreshList() {
        // The filter tags are refreshed before the first page is requested.
        clearFilterTags();
        fetchCars();
    }

    @Override
    public void onRetry() {
        // The first call only creates the overlay and attaches it to home_main; later calls show
        // the existing overlay. If the activity has no home_main, nothing is created, and the next
        // call tries again.
        if (progressBar == null) {
            if (getActivity().findViewById(R.id.home_main) != null) {
                FrameLayout homeMain = (FrameLayout) getActivity().findViewById(R.id.home_main);
                progressBar = new ProgressBarView(getActivity());
                progressBar.attachTo(homeMain);
            }
        } else {
            progressBar.show();
        }
    }

    @Override
    public void onCancel() {
        refresh();
    }

    @Override
    public void refresh() {
        // Shared by onPause and onCancel; with no overlay yet it does nothing.
        if (progressBar != null) {
            progressBar.hide();
        }
    }

    public void showLoading() {
        loadingView.show();
        loadingShown = true;
    }

    @Override
    public void hideLoading() {
        if (loadingShown) {
            loadingShown = false;
            loadingView.hide();
        }
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        if (checked) {
            ToastUtil.showFailToast(position);
        } else {
            ToastUtil.showFailToast(position);
        }
    }

    @Override
    public void showBuyList(@NonNull List<BuyListItem> items) {
        // buyList is null until initCarList runs, so data arriving earlier is dropped.
        if (buyList != null) {
            buyList.setItems(items);
        }
    }

    @Override
    public void onNetworkError() {
        // Scrolls the list back to the first item.
        carRecyclerView.scrollToPosition(0);
    }

    @Override
    public void showMessageRes(int messageRes) {
        if (buyList != null) {
            // The message resource is both stored on the adapter and shown by it.
            buyList.setMessageRes(messageRes);
            buyList.showMessage(messageRes);
        }
    }

    @Override
    public void showToastRes(int toastRes) {
        if (buyList != null) {
            buyList.showToast(toastRes);
        }
    }

    @Override
    public void onLoginResult(@Nullable String itemId, @Nullable LoginContract.LoginInfo.LoginSource loginSource) {
        BaseActivity base = (BaseActivity) getActivity();
        // An empty or null item id falls back to "list_subscription", and a null source falls back
        // to LIST_BUY_SUBSCRIPT. The login dialog is shown by the BaseActivity host.
        itemId = TextUtils.isEmpty(itemId) ? "list_subscription" : itemId;
        loginSource = loginSource == null ? LoginContract.LoginInfo.LoginSource.LIST_BUY_SUBSCRIPT : loginSource;
        base.showLoginDialog(new LoginContract.LoginInfo("", "", itemId, loginSource));
    }

    @Override
    @NonNull
    public PageId getPageId() {
        return PageId.BUY;
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which Fragment.getActivity gives as null when the fragment
        // is not attached.
        return getActivity();
    }

    private void fetchCars() {
        dataController.loadData();
    }

    @Override
    public void setOnSelectListener(LoadableFooter.FooterState state) {
        // Forwards the footer state from dataController to the list's loading footer.
        carRecyclerView.setLoadingState(state);
    }

    private void clearFilterTags() {
        // Skips the refresh until initCarList has set carRecyclerView, because filterTagView is
        // bound there.
        if (carRecyclerView != null) {
            filterTagView.refresh();
        }
    }

    private void setPendingReload(boolean pendingReload) {
        this.pendingReload = pendingReload;
    }

    private void reloadIfPending() {
        // On resume, if notified to reload car list by city changed or notice list changed events,
        // load the car list.
        if (pendingReload) {
            // Mirrors the first load: FILTER_START is dropped, the first page is fetched, and then
            // the flag is cleared.
            FilterManager.getInstance().removeFilterType(Filter.FilterType.FILTER_START);
            fetchCars();
            pendingReload = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the filter type to FILTER_NONE before any pending reload runs and the
        // city header is refreshed.
        EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
        if (tipController != null) {
            tipController.isAvailable();
        }

        reloadIfPending();
        updateCityFilter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment becomes visible again, the search filters are loaded if needed and
            // the filter type is reset.
            SearchFilterCache.getInstance().loadFiltersIfNeeded();
            EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    @Override
    protected String getPageName() {
        return PAGE_NAME;
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"列表页", "buy"};
    }

    @Override
    protected PageRequest configurePageRequest(@NonNull PageRequest request) {
        // Tags the tracked page request with the image mode as "true" or "false".
        request.addParam("is_small_image",
                String.valueOf(SettingsManager.getInstance().isSmallImagePattern()));
        return request;
    }

    /**
     * Handed to BuyRouter so it can ask for more cars or start a subscription.
     */
    public class CarListCallbacks {
        public void loadMoreCars() {
            // Acts only when the filter reports zero results and no quick pick is running: the
            // list scrolls to the top and a quick pick page view is posted.
            if (FilterManager.getInstance().getTotalCount() == 0 && carListPage != null
                    && !carListPage.isQuickPickRunning()) {
                if (carRecyclerView != null) {
                    onNetworkError();
                }
                carListPage.postQuickPickPv();
            }
        }

        public void startSubscription(@Nullable String loginItem, @Nullable LoginContract.LoginInfo.LoginSource loginSource) {
            // Forwards login details to dataController, whose onLoginResult decides whether to
            // call back into this fragment's onLoginResult.
            dataController.onLoginResult(loginItem, loginSource);
        }
    }

    /**
     * Registered in onViewCreated and unregistered in releaseResources; EventDispatcher calls
     * these onEventMainThread methods by event type.
     */
    private class EventSubscriber {
        public void onEventMainThread(LoginEvent event) {
            if (listController != null && listController.onLoginEvent(event)) {
            }
        }

        public void onEventMainThread(CityEvent event) {
            // City events are handled only while the fragment is added and not detached or being
            // removed. refreshList loads now, and the flag stays set, so the next onResume fetches
            // again.
            if (isAdded() && !isDetached() && !isRemoving()) {
                setPendingReload(true);
                buyList.setCity(event.city);
                refreshList();
            }
        }

        public void onEventMainThread(CityChangedEvent event) {
            if (isAdded() && !isDetached() && !isRemoving()) {
                setPendingReload(true);
                // The header text is updated before the reload, from the newly selected city set.
                updateCityFilter();
                refreshList();
            }
        }

        public void onEventMainThread(FilterStub stub) {
            // Filter changes are handled with no lifecycle check. The query string is logged, the
            // pull-down is shown if the page controller exists, and the list is reloaded.
            LogUtil.logValue("RRC_FILTER", "Reload car list with filter: " + FilterManager.getInstance().getQueryString());

            if (carListPage != null) {
                carListPage.showPullDown();
            }
            refreshList();
        }
    }
}
