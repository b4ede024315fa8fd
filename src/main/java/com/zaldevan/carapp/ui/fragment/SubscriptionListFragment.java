/*
 * Shows the user's saved subscriptions as a paged list whose rows come from the local Subscription
 * table, not straight from the network. A loader watches the table's content URI and turns each
 * row into a SubscriptionItem with display tags; showSubscriptions binds them and, on the very
 * first empty delivery, starts a network fetch. fetchSubscriptions writes each fetched page into
 * the table inside a transaction, emptying it first for page one, then notifies the same URI so
 * the loader can deliver fresh rows. Pull-to-refresh and the empty page's button reload page one;
 * the footer's loading listener reads the next page. Cancelling runs a confirm dialog, a network
 * request, local removal and a posted CancelEvent.
 */
package com.zaldevan.carapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.activeandroid.content.AbstractDatabaseLoader;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.addsubscription.AddSubscriptionFragment;
import com.zaldevan.carapp.reference.ReferenceHolder;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.net.verify.VerifyCodeHandler;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSubscription;
import com.zaldevan.carapp.data.subscription.SubscriptionRepository;
import com.zaldevan.carapp.data.subscription.model.SubscriptionInfo;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.model.mine.Subscription;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.ui.FilterTagMapper;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.activity.SubscriptionDetailListActivity;
import com.zaldevan.carapp.ui.carlist.NoticeAdapterWrapper;
import com.zaldevan.carapp.ui.fragment.subscription.ScanRecordItem;
import com.zaldevan.carapp.ui.fragment.subscription.SubscriptionItem;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ViewUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.adapter.SimpleListAdapter;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.imageView.UniversalImageView;
import com.zaldevan.carapp.view.refresh.RefreshHeaderHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the loader callbacks raw and PageContainer, so the page tracker can ask this fragment
 * for its page id, visibility, route uri and page key.
 */
public class SubscriptionListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks, PageContainer {
    /**
     * Passed to confirmCancel with a null id on the clear-all path. cancelSubscription treats a
     * null id as clear-all.
     */
    private static final int NO_POSITION = -1;
    /**
     * Single loader id, used once in onViewCreated to start the table loader.
     */
    private static final int LOADER_ID = 1;
    /**
     * Serves as both the request size and the "full page" test: exactly 20 returned rows leave the
     * footer Idle for more, fewer mark it Fail. A cancel that drops the list below 20 rows also
     * triggers a refill.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The title bar's clear-all handler finds this fragment through the fragment manager under
     * this tag, so the fragment has to be added with it.
     */
    public static final String TAG = SubscriptionListFragment.class.getSimpleName();

    /**
     * Prompt text shown by confirmCancel for both a single cancel and clear-all.
     */
    private String confirmText;
    private ListView listView;
    /**
     * Toast shown by openDetailList when an item has no latest car records.
     */
    private String noCarMessage;
    /**
     * Shown in place of the list while a fetch runs and the adapter is still empty.
     */
    private View progressContainer;
    private PtrFrameLayout refreshLayout;
    private ListFooter loadMoreFooter;
    private CommonEmptyPage emptyPage;
    /**
     * The adapter actually set on the ListView. It wraps listAdapter and can show a notice header
     * through setHeaderShown.
     */
    private com.zaldevan.carapp.ui.carlist.NoticeAdapterWrapper wrapperAdapter;
    private BaseListAdapter<SubscriptionItem> listAdapter;
    /**
     * Turns an item's filter map into the tag strings shown as chips, applied while the loader
     * converts rows.
     */
    private FilterTagMapper carMatcher;
    /**
     * True until the first loader delivery after the view is created; that delivery either ends
     * the refresh or, if empty, fetches page one.
     */
    private boolean firstLoad = true;

    /**
     * Taken from the route's last_page_name query parameter and returned as the page key; set to
     * an empty string when there is no uri.
     */
    @Nullable
    private String lastPageName;

    @Nullable
    private CustomURI routeUri;
    /**
     * Registered in onActivityCreated and unregistered on detach and destroy; receives
     * ReferenceHolder events.
     */
    private ResetEventHandler eventHandler = new ResetEventHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState

    ) {
        // The layout must contain every view looked up in onViewCreated: the title bar,
        // android.R.id.list, the refresh frame, the empty page, the progress container and the add
        // button.
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    /**
     * Back closes the host activity. The extend-title button starts clear-all on the instance
     * found by TAG, using a null id.
     */
    private void initTitleBar(View rootView) {
        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setExtendTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubscriptionListFragment) getFragmentManager().findFragmentByTag(TAG))
                        .confirmCancel(null, NO_POSITION);
            }
        });
    }


    /**
     * Saved under "route_uri", the key onActivityCreated reads back when state is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (routeUri != null) {
            outState.putParcelable("route_uri", routeUri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume is recorded before the tracker recomputes the foreground page, so that pass
        // already counts this page as resumed.
        PageLifecycleTracker.getInstance().onPageResumed(this);
        PageLifecycleTracker.getInstance().updateForegroundPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageLifecycleTracker.getInstance().onPagePaused(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PageLifecycleTracker.getInstance().onPageStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PageLifecycleTracker.getInstance().onPageStopped(this);
    }

    /**
     * Handles verification-code results for requests made from this page.
     */
    private VerifyCodeHandler submitHelper = new VerifyCodeHandler();

    @Override
    public <T extends BaseResponse> boolean handleVerifyResult(
            @NonNull HermesRequest<T> request, @Nullable SubmitResponse verifyResult) {
        // Delegates to the handler with the host activity; whatever it returns is passed straight
        // back.
        return submitHelper.handleVerifyCode(getActivity(), request, verifyResult);
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SUBSCRIPTION;
    }

    @Override
    public boolean isPageVisible() {
        View view = getView();
        // Counts as visible only when attached, not hidden, and its root view exists and is
        // VISIBLE.
        return isAdded() && !isHidden() && view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getPageLevel() {
        // Uses the identity hash, so each instance reports its own level value.
        return this.hashCode();
    }

    @Override
    public void setUri(@Nullable CustomURI uri) {
        this.routeUri = uri;
        // A null uri gives an empty page name rather than null.
        this.lastPageName = uri == null ? "" : uri.getQueryParam("last_page_name");
    }

    @Nullable
    @Override
    public CustomURI getUri() {
        return routeUri;
    }

    @Nullable
    @Override
    public String getPageKey() {
        return this.lastPageName;
    }

    /**
     * Despite its name, this hands the frame an autoRefresh request and does not end a refresh;
     * showContent's refreshComplete does that. The footer goes back to Idle so a later scroll can
     * load again.
     */
    private void finishRefresh() {
        refreshLayout.autoRefresh(false, 1200);
        loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventDispatcher.register(eventHandler);
        PageLifecycleTracker.getInstance().onPageCreated(this);
        // A fresh start reads the uri from the host activity. A restore reads "route_uri" from the
        // saved bundle, which is null if no uri was saved.
        if (savedInstanceState == null) {
            CustomURI intentUri = getRouteUriFromActivity();
            setUri(intentUri);
        } else {
            CustomURI intentUri = savedInstanceState.getParcelable("route_uri");
            LogUtil.logValue("ZaldevanLog_route",
                    "Fragment restore route uri from intent: " + (intentUri == null ? "null" : intentUri.toString()));
            setUri(intentUri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventDispatcher.unregister(eventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(eventHandler);
        // Pairs with the onPageCreated call in onActivityCreated.
        PageLifecycleTracker.getInstance().onPageDetached(this);
    }

    /**
     * Only a BaseActivity host can supply a uri; a null or invalid one is returned as null, so
     * setUri clears the page name.
     */
    @Nullable
    private CustomURI getRouteUriFromActivity() {
        CustomURI intentUri = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            intentUri = ((BaseActivity) activity).getUri();
            if (intentUri == null || !intentUri.isValid()) {
                intentUri = null;
            } else {
                LogUtil.logValue("ZaldevanLog_route",
                        "Fragment Get route uri from intent: " + intentUri.toString() + ", " + getPageId().toString());
            }
        }
        return intentUri;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the host's current uri is read back in and the tracker recomputes the
        // foreground page, because this page's visibility changed.
        if (!hidden) {
            CustomURI intentUri = getRouteUriFromActivity();
            setUri(intentUri);
            PageLifecycleTracker.getInstance().updateForegroundPage();
        }
    }

    /**
     * Views are looked up and the footer is added before initLoader runs at the end, so every
     * field the loader callback touches is set by then. The footer also goes in before
     * showSubscriptions first calls setListAdapter; older ListView versions accept footers only
     * before an adapter is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);
        view.findViewById(R.id.add_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("add_subscription_click");
                // Passing true marks that the add page should come back to this list, and logs
                // "fh" as add_subscription.
                openAddSubscription(true);
            }
        });

        confirmText = getString(R.string.subscription_confirm);
        noCarMessage = DisplayUtils.getString(R.string.subscript_no_car);

        // Reset for each new view, so a recreated view again decides between ending the refresh
        // and fetching.
        firstLoad = true;
        progressContainer = view.findViewById(R.id.progressContainer);
        listView = (ListView) view.findViewById(android.R.id.list);
        // When a subscription row goes to the scrap heap, the car views inside its nested
        // SimpleListView are moved into recycledViews and detached. SubscriptionAdapter.getView
        // then reuses them instead of inflating new ones.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View scrappedView) {
                SimpleListView simpleListView = (SimpleListView) scrappedView.findViewById(R.id.sub_latest_car_lvl);
                if (simpleListView != null && simpleListView.getChildCount() > 0) {

                    int childCount = simpleListView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = simpleListView.getChildAt(i);
                        recycledViews.add(childAt);
                    }

                    simpleListView.removeAllViews();
                }
            }
        });
        // Detects a swipe up that starts in the empty space below the last row while the list can
        // scroll no further. startY holds the press position, and -1 means no gesture is being
        // tracked. Returning false leaves normal list touch handling intact.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private final float unsetValue = -1;
            private float startY = -1;
            private int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AbsListView listView = (AbsListView) view;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    float motionEventY = motionEvent.getY();
                    // Tracking starts only when ViewUtil reports the list cannot scroll in
                    // direction 1 and the press lands below the bottom of the last visible child.
                    // For example, a last-child bottom of 800 and a press at y=900 qualify.
                    if (!ViewUtil.canScrollInList(listView, 1) && listView.getChildCount() > 0 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() < motionEventY) {
                        startY = motionEventY;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && startY != unsetValue) {
                    // With a touch slop of 16 px, a release at y=870 after a press at 900 moves 30
                    // px up. That is more than 16, so the footer switches to Loading unless it is
                    // already loading.
                    if (startY - motionEvent.getY() > touchSlop &&
                            loadMoreFooter.getState() != ListFooter.ListFooterState.Loading) {
                        loadMoreFooter.setState(ListFooter.ListFooterState.Loading);
                    }
                    // Cleared on every tracked release, so the next gesture has to start with a
                    // new qualifying press.
                    startY = unsetValue;
                }
                return false;
            }
        });

        emptyPage = (CommonEmptyPage) view.findViewById(R.id.empty);
        // The empty page's retry button reloads page one, which replaces the table contents on
        // success.
        emptyPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                loadFirstPage();
            }
        });

        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.sub_refresh_ptr);
        RefreshHeaderHelper.init(getActivity(), refreshLayout);
        // A pull is allowed only when the list is at its top: no children, or first visible
        // position 0 with its top not above the padding. A first child at top -10 with padding 0
        // blocks the pull.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean checkResult = false;
                if (listView != null) {
                    if (listView.getChildCount() > 0 &&
                            (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0)
                                    .getTop() < listView.getPaddingTop())) {
                        checkResult = false;
                    } else {
                        checkResult = true;
                    }
                } else {
                    checkResult = true;
                }
                return checkResult;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads page one, so a successful refresh empties the table and writes
                // the fresh page.
                loadFirstPage();
            }


        });
        carMatcher = new FilterTagMapper();

        // lastVisibleItem is the visible count past headers and footers. With first 15, visible 6,
        // one footer and no header it is 20. If the wrapper set by showSubscriptions holds 20
        // rows, coming to rest there sets the footer to Loading.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == getListAdapter().getCount()) {
                    if (loadMoreFooter.getState() != ListFooter.ListFooterState.Loading) {
                        loadMoreFooter.setState(ListFooter.ListFooterState.Loading);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView != null) {
                    lastVisibleItem = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                }
            }
        };

        getListView().setOnScrollListener(onScrollListener);

        // The footer starts Idle; its loading listener is what calls loadNextPage, and the no-more
        // text is shown at the end of the list.
        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
        loadMoreFooter.setNoMoreText(new SpannableString("没有更多记录了"));
        loadMoreFooter.setLoadingListener(new ListFooter.LoadingListener() {

            @Override
            public void onLoading() {
                loadNextPage();
            }
        });
        loadMoreFooter.getView().setBackgroundResource(R.drawable.common_stroke_upbo);
        // Fixed footer height taken from a dimension resource, with full width.
        int height = getResources().getDimensionPixelSize(R.dimen.header_height_48dp);
        ListView.LayoutParams lps = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        lps.height = height;
        loadMoreFooter.getView().setLayoutParams(lps);

        getListView().addFooterView(loadMoreFooter.getView());
        // listAdapter holds the items; the wrapper built around it is attached to the list only on
        // the first loader delivery.
        listAdapter = new SubscriptionItemAdapter(getActivity(), R.layout.sub_list_item);
        wrapperAdapter = new com.zaldevan.carapp.ui.carlist.NoticeAdapterWrapper(getActivity(), listAdapter);
        // Starts or reconnects the table loader; its results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);

    }

    /**
     * Skip 0 with clearFirst true, so a successful response deletes all stored rows before saving
     * this page.
     */
    private void loadFirstPage() {

        fetchSubscriptions(true, 0, PAGE_SIZE);
    }

    /**
     * An item without latest car records only shows a toast. Otherwise the item's filter plus its
     * action_id goes to the detail activity, together with its new-car count, and the item is
     * marked read before the activity starts.
     */
    private void openDetailList(@Nullable SubscriptionItem item) {
        if (item == null || item.getLatestRecords() == null || item.getLatestRecords().size() == 0) {
            ToastUtil.showToast(noCarMessage);
        } else {
            if (item == null || item.getFilter() == null) {
            } else {
                Map<String, String> filter = new HashMap<>();
                filter.putAll(item.getFilter());

                Map<String, String> params = null;
                if (item.getFilter() != null) {
                    if (item.getFilter() instanceof HashMap) {
                        params = (Map<String, String>) item.getFilter();
                    } else {
                        params = new HashMap<String, String>(item.getFilter());
                    }
                }
                // action_id is added only to a non-empty filter, so an empty filter is sent
                // without it.
                if (params != null && params.size() > 0) {
                    params.put("action_id", String.valueOf(item.getActionId()));
                }

                Intent intent = new Intent(getActivity(), SubscriptionDetailListActivity.class);
                intent.putExtra("subscription_params_map", (HashMap) params);
                intent.putExtra("subscription_params_new_count", item.getNewCarCount());
                item.markRead();
                startActivity(intent);
            }

        }
    }


    /**
     * The skip is the number of rows already shown, so the next page starts after them: 20 rows
     * give skip 20 and size 20.
     */
    private void loadNextPage() {
        fetchSubscriptions(false, listAdapter.getCount(), PAGE_SIZE);
    }

    /**
     * With no network, the failure toast depends on position: NO_POSITION gives the clear-all
     * message, any row position the single-cancel one. The request carries the login token, the
     * optional id and a page_name.
     */
    private void cancelSubscription(String id, final int position) {
        if (!ImageUrlUtil.isNetworkAvailable()) {
            ToastUtil.showFailToast(
                    position == NO_POSITION ? R.string.common_clear_fail : R.string.subscription_cancel_fail);
            return;
        }

        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        if (id != null) {
            params.put("id", id);
        }
        params.put("page_name", "我的订阅");
        // Copied into a final local so the callback can tell clear-all (null) from a single
        // cancel.
        final String subscriptionId = id;

        ApiUrls.request(ApiUrls.subscriptionsUrl, params, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(@Nullable BaseResponse result) {
                super.onSuccess(result);
                if (result != null && result.isSuccess()) {

                    // A null id takes the clear-all branch. It opens the add page without the
                    // back flag and deletes every local Subscription row.
                    if (subscriptionId == null) {
                        openAddSubscription(false);
                        new Delete()
                                .from(Subscription.class)
                                .execute();

                        ToastUtil.showSuccessToast(R.string.common_clear_success);
                    } else {
                        // The row is found by action id. If it is already gone, nothing is
                        // removed, but the refill check and the success toast still run.
                        SubscriptionItem item = findItemByActionId(subscriptionId);
                        if (item != null) {
                            listAdapter.remove(item);
                            //同步删除数据库中的订阅条目
                            item.deleteSubscription();
                        }
                        // Refills a short list. For example, 20 rows minus one cancelled leave 19,
                        // so a fetch with skip 19 and size 20 pulls in the row that moved onto
                        // this page.
                        if (listAdapter.getCount() < PAGE_SIZE) {
                            loadNextPage();
                        }
                        ToastUtil.showSuccessToast(R.string.subscription_cancel_success);

                    }
                    // Posted after both kinds of success; a null id in the event means every
                    // subscription was cleared.
                    EventDispatcher.post(new CancelEvent(subscriptionId));
                } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                    ToastUtil.showToast(result.errmsg);
                }
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return BaseResponse.class;
            }

        }, 3);

    }

    /**
     * Linear search that compares the text form of each item's action id. Returns null when no row
     * matches. Callers pass a non-null id, since clear-all never reaches here.
     */
    @Nullable
    private SubscriptionItem findItemByActionId(String actionId) {
        for (int i = 0; i < listAdapter.getCount(); i++) {
            SubscriptionItem item = (SubscriptionItem) listAdapter.getItem(i);
            if (item != null && actionId.equals(String.valueOf(item.getActionId()))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Loads the whole Subscription table through its content URI, with no selection or sort
     * arguments. fetchSubscriptions notifies this same URI after each request finishes.
     */
    @Override
    public Loader<List<SubscriptionItem>> onCreateLoader(int id, Bundle args) {
        return new AbstractDatabaseLoader(getActivity(),
                ContentProvider.createUri(Subscription.class, null), null, null, null,
                null) {

            @Override
            protected Object convertResult(List cursor) {
                return toSubscriptionItems(cursor);
            }

            protected List<SubscriptionItem> toSubscriptionItems(
                    @Nullable List cursor) {
                // A null row list gives an empty list, which showSubscriptions treats like no
                // data.
                List<SubscriptionItem> items = new ArrayList<SubscriptionItem>();
                if (cursor != null) {
                    for (Subscription apiSubscription : (List<Subscription>) cursor) {
                        SubscriptionItem item = SubscriptionItem.from(apiSubscription);
                        // Without a matcher, items are kept with whatever tags they already hold.
                        if (carMatcher != null) {
                            item.setTags(carMatcher.getFilterValues(item.getFilter()));
                        }
                        items.add(item);
                    }
                }

                return items;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader interface hands over an Object, so it is cast to the list that
        // convertResult built.
        showSubscriptions(loader, (List) data);
    }

    /**
     * The first delivery attaches the wrapper adapter, and every delivery then replaces all items.
     * While a fetch is in flight the progress view stays up. The newest-subscription summary is
     * then rebuilt from the same data.
     */
    public void showSubscriptions(Loader<List<SubscriptionItem>> loader, List<SubscriptionItem> data
    ) {

        if (getListAdapter() != wrapperAdapter) {
            setListAdapter(wrapperAdapter);
        }

        if (data != null && data.size() > 0) {
            listAdapter.setItems(data);
        } else {
            listAdapter.clear();
        }
        if (firstLoad) {//记录首次显示
            firstLoad = false;
            if (data != null && data.size() > 0) {
                // 加载有条目
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh();
                    }
                });
            } else {
                //没有条目,主动请求订阅条目数据
                loadFirstPage();
            }
        }
        // While a fetch is still in flight the progress view stays up; the delivery that follows
        // onFinish's URI notification then shows the list.
        if (!loading) {
            showContent();
        }
        saveNewestSubscription(data);
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the items keeps the list from showing rows the loader no longer backs.
        listAdapter.clear();
    }

    /**
     * Stores the first item in list order whose new-car count is above zero. Counts [0, 3, 5] pick
     * the second item. An empty list, or one with no new cars, stores null.
     */
    private void saveNewestSubscription(List<SubscriptionItem> data) {
        if (CollectionUtils.isEmpty(data)) {
            SubscriptionRepository.getInstance().setLatestSubscription(null);
            return;
        }
        SubscriptionItem latest = null;
        for (SubscriptionItem item : data) {
            if (item.getNewCarCount() > 0) {
                latest = item;
                break;
            }
        }
        SubscriptionInfo currentLatestSubscription = null;
        if (latest != null) {
            currentLatestSubscription = new SubscriptionInfo();
            currentLatestSubscription.action_id = latest.getActionId();
            currentLatestSubscription.filter = latest.getFilter();
            currentLatestSubscription.new_car_count = latest.getNewCarCount();

        }
        SubscriptionRepository.getInstance().setLatestSubscription(currentLatestSubscription);
    }

    /**
     * Both arguments go straight to FetchSubscription.fetch, and every caller passes PAGE_SIZE as
     * the second. The callbacks split the work: onWorkerResult writes to the table, onSuccess and
     * onError set the footer and header, and onFinish clears loading and notifies the URI.
     */
    private void fetchSubscriptions(final boolean clearFirst, int skipIndex, int offset) {
        FetchSubscription.fetch(skipIndex, offset, new ApiCallback<FetchSubscription.SubscriptionListResponse>() {

            @Override
            public void onStart() {
                super.onStart();

                // The progress view replaces the list and empty page only when nothing is shown
                // yet, so refreshing a filled list keeps it on screen.
                loading = true;
                if (listAdapter != null && listAdapter.getCount() == 0) {
                    progressContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyPage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;

                // The notification goes through the ActiveAndroid Cache context and targets the
                // URI the loader uses.
                Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(Subscription
                        .class, null), null);

            }

            @Override
            public void onSuccess(@Nullable FetchSubscription.SubscriptionListResponse result
            ) {
                super.onSuccess(result);
                if (result == null || !result.isSuccess()) {
                    handleFailure();
                } else {
                    if (result.getSubscriptions() != null) {
                        // Exactly 20 rows may mean more are waiting, so the footer returns to
                        // Idle. Fewer, for example 7, set it to Fail, which also ends paging from
                        // the scroll and swipe paths.
                        if (result.getSubscriptions().size() == PAGE_SIZE) {
                            loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
                        } else {
                            // A reported total of zero means there is nothing to list, so the add
                            // page opens with the back flag false.
                            if (result.getSubscriptionsCount() == 0) {
                                openAddSubscription(false);
                            }
                            loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                        }
                    } else {
                        loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                    }
                    // A good response hides the notice header that an earlier failure may have
                    // shown.
                    setHeaderShown(false);
                }

            }

            @Override
            public void onError(ApiErrorCodes.RequestError error) {
                super.onError(error);
                handleFailure();
            }

            // With rows still shown, the notice header appears over them and the empty page stays
            // hidden. With no rows, the empty page and its retry button are shown instead.
            void handleFailure() {
                if (loadMoreFooter != null) {
                    loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                }
                if (!listAdapter.isEmpty()) {
                    setHeaderShown(true);
                    emptyPage.setVisibility(View.GONE);
                } else {
                    setHeaderShown(false);
                    emptyPage.setVisibility(View.VISIBLE);
                }
            }

            // Runs the table writes in one transaction. Page one deletes all rows first, and later
            // pages only append. A failed response leaves the table as it was.
            @Override
            public void onWorkerResult(@Nullable final FetchSubscription
                                               .SubscriptionListResponse result) {
                super.onWorkerResult(result);
                ModelBatchWriter.runInTransaction(new Runnable() {
                    @Override
                    public void run() {

                        if (result != null && result.isSuccess()) {
                            if (clearFirst) {//如果是首页的话，先清空一下数据库中的旧数据
                                SQLiteUtils.execSql(new Delete()
                                        .from(Subscription.class)
                                        .toSql());
                            }
                            List<Subscription> subscriptions = result.getSubscriptions();
                            if (subscriptions != null && subscriptions.size() > 0) {
                                ModelBatchWriter.saveEach(subscriptions);
                            }

                        }


                    }
                });
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return FetchSubscription.SubscriptionListResponse.class;
            }
        });

    }

    /**
     * Does nothing before onViewCreated has created the wrapper.
     */
    private void setHeaderShown(boolean shown) {
        if (wrapperAdapter != null) {
            wrapperAdapter.setShowNotice(shown);
        }
    }

    /**
     * Runs only while attached to a live activity. It reuses an add page already registered under
     * its tag and stores the back flag in its arguments, then shows it and hides this list in
     * R.id.container. commitAllowingStateLoss lets network callbacks call this after state is
     * saved, and executePendingTransactions applies the change at once.
     */
    private void openAddSubscription(boolean flag) {

        if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && isAdded()) {
            FragmentManager fm = getFragmentManager();
            Fragment addSubscriptionsFragment = fm.findFragmentByTag(AddSubscriptionFragment.tag);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            if (addSubscriptionsFragment == null) {
                addSubscriptionsFragment = AddSubscriptionFragment.newInstance();
            }
            if (!addSubscriptionsFragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("should_back_subscription_list", flag);

                addSubscriptionsFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.container, addSubscriptionsFragment, AddSubscriptionFragment.tag);
            } else {
                Bundle arguments1 = addSubscriptionsFragment.getArguments();
                if (arguments1 != null) {
                    arguments1.putBoolean("should_back_subscription_list", flag);
                }
            }

            fragmentTransaction.show(addSubscriptionsFragment);
            fragmentTransaction.hide(SubscriptionListFragment.this);
            fragmentTransaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
            HashMap<String, String> collectionDataParam = new HashMap<>();
            // The statistics source is add_subscription when the user tapped add and user for the
            // automatic openings.
            collectionDataParam.put("fh", flag ? "add_subscription" : "user");
            StatisticUtils.logEventWithParams("add_subscription_PV", collectionDataParam);

        }
    }

    /**
     * Set in the fetch's onStart and cleared in its onFinish; read by showSubscriptions to hold
     * back showContent.
     */
    private boolean loading = false;

    /**
     * Binds one subscription row: the new-car label, tag chips, a nested list of latest cars, the
     * cancel button, the row click and the no-car notice.
     */
    private class SubscriptionItemAdapter extends BaseListAdapter<SubscriptionItem> {

        public SubscriptionItemAdapter(Context context, int itemLayoutResId) {
            super(context, itemLayoutResId);
        }

        @Override
        protected void convert(final ItemViewHolder holder, final SubscriptionItem item) {
            holder.setText(R.id.sub_rightarrow_tv, item.getNewCarLabel());

            List<String> tags = item.getTags();

            AutoFeedLineViewGroup filterAflvg = (AutoFeedLineViewGroup) holder.getView(R.id.sub_filter_aflvg);

            // Chips are rebuilt on every bind, so a recycled row keeps none of its earlier item's
            // tags; blank or whitespace-only tags are skipped.
            filterAflvg.removeAllViews();
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    if (tag != null && !tag.trim().equals("")) {
                        TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.subscript_info_tv, filterAflvg, false);
                        tv.setText(tag);
                        filterAflvg.addView(tv);
                    }
                }
            }

            //车辆显示
            SimpleListView subLatestCarLv = (SimpleListView) holder.getView(R.id.sub_latest_car_lvl);
            // A fresh nested adapter is built on each bind; its views come from recycledViews when
            // that pool is not empty.
            SubscriptionAdapter adapter = new SubscriptionAdapter(getActivity(), item.getLatestRecords());
            SimpleListAdapter.OnItemClickListener itemClickListener = new SimpleListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A car tap opens the car page by the tapped record's id.
                    RouteNavigator.openCarPage(item.getLatestRecords().get(position).getRecordId(), null);

                }
            };
            subLatestCarLv
                    .setAdapter(new SimpleListAdapter(adapter, itemClickListener));
            holder.setOnClickListener(R.id.sub_cancel_tv,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the row's own position, which is never NO_POSITION, so an
                            // offline failure shows the single-cancel message.
                            confirmCancel(String.valueOf(item.getActionId()), holder.getPosition());
                        }
                    });
            holder.setOnClickListener(R.id.sub_rl,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openDetailList(item);


                        }
                    });

            // The notice is visible exactly when the item has no latest records, the same case in
            // which openDetailList only toasts.
            holder.setVisible(R.id.subscription_no_car_notice, CollectionUtils.isEmpty(item.getLatestRecords()));

        }
    }

    /**
     * Each step checks for null, so this is harmless if called before the views exist. It ends a
     * running pull-to-refresh animation.
     */
    private void showContent() {
        if (progressContainer != null && progressContainer.getVisibility() == View.VISIBLE) {
            progressContainer.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }


    }

    @Nullable
    @Override
    public Activity getActivity2() {
        // Gives the page tracker the host activity, which is null while detached.
        return getActivity();
    }

    /**
     * Public so the title bar's clear-all handler can call it on the instance found by TAG. Only a
     * confirm runs cancelSubscription; a dismiss does nothing.
     */
    public void confirmCancel(final String id, final int position) {

        DialogUtil.showConfirmDialog(getActivity(), new DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm() {
                cancelSubscription(id, position);
            }
        }, confirmText);

    }


    /**
     * EventDispatcher delivers ReferenceHolder events here; each one scrolls to the top and calls
     * finishRefresh.
     */
    private class ResetEventHandler {
        public void onEventMainThread(ReferenceHolder referenceHolder) {
            setSelection(0);
            finishRefresh();
        }
    }


    /**
     * Shared pool of nested car views: the list's recycler listener adds to it and
     * SubscriptionAdapter.getView takes from its front. getView expects each pooled view to still
     * carry the ViewHolder tag it got when it was inflated.
     */
    private List<View> recycledViews = new ArrayList<>();


    /**
     * Feeds one subscription's latest car records to the nested SimpleListView; a null list counts
     * as zero rows.
     */
    public class SubscriptionAdapter extends BaseAdapter {
        @NonNull
        private Context context;

        @Nullable
        private List<ScanRecordItem> subscriptions;

        public SubscriptionAdapter(@NonNull Context context, @Nullable List<ScanRecordItem> subscriptions) {
            this.context = context;
            this.subscriptions = subscriptions;

        }


        @Override
        public int getCount() {
            return subscriptions == null ? 0 : subscriptions.size();
        }

        @Override
        public Object getItem(int position) {

            return getSubscription(position);
        }

        /**
         * Returns null only when there is no list; an index outside a non-null list is not
         * guarded.
         */
        public ScanRecordItem getSubscription(int position) {
            return subscriptions == null ? null : subscriptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since records have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A missing convertView is first taken from the shared pool, and only if the pool is
            // empty is a new one inflated and tagged.
            if (convertView == null) {
                if (recycledViews != null && recycledViews.size() > 0) {
                    convertView = recycledViews.remove(0);
                }
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.subscription_item_layout, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            bindView(convertView, position);
            return convertView;
        }

        private void bindView(View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ScanRecordItem subscription = getSubscription(position);
            holder.bindData(subscription);
        }

        /**
         * Caches the five views of a car row once, when the row is first inflated.
         */
        private class ViewHolder {

            private UniversalImageView imageView;

            private TextView titleView;

            private TextView priceView;

            private TextView licensedView;
            private TextView mileageView;

            public ViewHolder(View convertView) {
                imageView = (UniversalImageView) convertView.findViewById(R.id.mine_history_image_uiv);
                titleView = (TextView) convertView.findViewById(R.id.mine_history_title_tv);
                priceView = (TextView) convertView.findViewById(R.id.mine_history_price_tv);
                licensedView = (TextView) convertView.findViewById(R.id.mine_history_licensed_tv);
                mileageView = (TextView) convertView.findViewById(R.id.mine_history_mileage_tv);

            }

            /**
             * Copies the record's image url, title, price, licensed date and mileage into the
             * cached views.
             */
            public void bindData(ScanRecordItem subscription) {
                imageView.setImageUrl(subscription.getImageUrl());
                titleView.setText(subscription.getTitle());
                priceView.setText(subscription.getPrice());
                licensedView.setText(subscription.getLicensedDate());
                mileageView.setText(subscription.getMileage());
            }
        }
    }

    /**
     * Takes no arguments; the route uri comes from the host activity in onActivityCreated.
     */
    public static SubscriptionListFragment newInstance() {
        return new SubscriptionListFragment();
    }

    /**
     * Carries the cancelled action id, or null after clear-all.
     */
    public static class CancelEvent {
        @Nullable
        public String subscriptionId;

        public CancelEvent(@Nullable String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }
    }
}
