/*
 * Lists the cars that match one subscription's filter, a page at a time, and opens a car's page on
 * tap. onCreate copies the filter from the intent, sets up the views and asks for the first page.
 * The scroll listener and the retry button both call loadPage. loadPage adds start and rows to a
 * copy of the filter and appends each answer to the shared cars list. The loading and hasMore
 * flags allow one request at a time and stop paging once the results run out.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.list.CarListApi;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.pagetype.PageNames;
import com.zaldevan.carapp.model.response.TempCarListResponse;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.carlist.CarListAdapter;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.view.CommonAuxiliaryView;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * 订阅车源列表: 按一条订阅的筛选条件分页列出车源, 点击进入详情页.
 */
public class SubscriptionDetailListActivity extends BaseActivity {

    /**
     * Both extras are read in onCreate. A missing or non-Map params extra leaves the filter empty,
     * and a missing count reads as 0.
     */
    public static final String EXTRA_PARAMS_MAP = "subscription_params_map";
    public static final String EXTRA_NEW_COUNT = "subscription_params_new_count";

    private static final String REQUEST_TAG = "subscription_detail_list";
    /**
     * Rows asked for per request. The start offset grows by the number of cars actually received.
     */
    private static final int PAGE_SIZE = 20;

    @NonNull
    private final Map<String, String> filterParams = new HashMap<>();
    @NonNull
    private final List<CarItem> cars = new ArrayList<>();
    private CarListAdapter<CarItem> adapter;
    private CommonAuxiliaryView auxiliaryView;
    @Nullable
    private Subscription subscription;
    /**
     * Set when a request starts and cleared in onCompleted or onError, so scroll events during a
     * request are ignored.
     */
    private boolean loading;
    /**
     * Cleared once a page comes back empty, once all of numFound are loaded, or once a later page
     * fails.
     */
    private boolean hasMore = true;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail_list);
        // The map is the subscription's filter plus its action_id, as the list sent it.
        Object params = getIntent().getSerializableExtra(EXTRA_PARAMS_MAP);
        if (params instanceof Map) {
            filterParams.putAll((Map<String, String>) params);
        }
        int newCount = getIntent().getIntExtra(EXTRA_NEW_COUNT, 0);
        initViews(newCount);
        loadPage();
    }

    private void initViews(int newCount) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.subscription_detail_title);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 新上架车辆数
        if (newCount > 0) {
            titleBar.setExtendTitle(getString(R.string.subscription_new_car_count, newCount), null);
        }

        auxiliaryView = (CommonAuxiliaryView) findViewById(R.id.common_auxiliary_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new CarListAdapter<>(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarItem car = adapter.getItemAt(position);
                if (car != null) {
                    RouteNavigator.openCarPage(car.getId());
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
    }

    /**
     * Loads the page after the cars already shown. Only one request runs at a time.
     */
    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The full-page loading state is shown only for the first page. Later pages load behind
        // the rows already shown.
        if (cars.isEmpty()) {
            auxiliaryView.showLoading();
        }
        // Copied so the stored filter never holds paging keys.
        Map<String, String> params = new HashMap<>(filterParams);
        // With 40 cars shown, this asks for start=40 and rows=20.
        params.put("start", String.valueOf(cars.size()));
        params.put("rows", String.valueOf(PAGE_SIZE));
        subscription = CarListApi.getInstance().fetchCarListForCity(params, REQUEST_TAG)
                .subscribe(new Subscriber<TempCarListResponse>() {
                    @Override
                    public void onNext(TempCarListResponse response) {
                        if (response == null || !response.isSuccess()) {
                            showFailure();
                            return;
                        }
                        List<CarItem> page = CarItem.createList(response.getDocs());
                        cars.addAll(page);
                        // For example, with numFound 45 and 40 cars shown, a page of 5 brings the
                        // total to 45, so hasMore becomes false. An empty page also ends paging,
                        // even if numFound is larger.
                        hasMore = !page.isEmpty() && cars.size() < response.getNumFound();
                        adapter.setItems(cars);
                        // An empty result on the first page shows the empty page instead of the
                        // list.
                        if (cars.isEmpty()) {
                            auxiliaryView.showEmptyPage(EmptyPageType.RECOMMENDDETAIL);
                        } else {
                            auxiliaryView.hide();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // A non-success response also passes through here after onNext, so the
                        // retry button can start a new request.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        showFailure();
                    }
                });
    }

    private void showFailure() {
        // A failed first page offers a retry; a failed later page keeps the cars shown and stops
        // paging, so scrolling does not repeat the failing request.
        if (!cars.isEmpty()) {
            // loading is still reset by the subscriber, but loadPage now returns early on
            // !hasMore.
            hasMore = false;
        } else {
            auxiliaryView.showEmptyPage(new CommonAuxiliaryView.RetryListener() {
                @Override
                public void onRetry() {
                    loadPage();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Only the latest request is held. Unsubscribing stops its callbacks from reaching views
        // after destroy.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{PageNames.SUBSCRIPTION_DETAIL_TITLE, PageNames.SUBSCRIPTION_DETAIL_KEY};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SUBSCRIPTION_DETAIL;
    }
}
