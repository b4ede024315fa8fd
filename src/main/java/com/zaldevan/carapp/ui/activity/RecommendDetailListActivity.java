/*
 * onCreate wires the title bar, empty page, adapter and favorite manager, then calls
 * loadRecommend. Both the success and error callbacks of the request end in showItems, which hides
 * the loading view and shows the empty page when the list is null or empty. buildItems flattens
 * the per-date groups into one list of headers and car rows with running positions. onDestroy
 * cancels the request by its tag and unregisters the favorite manager.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.recommend.RecommendItemFragment;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.recommend.RecommendCarModel;
import com.zaldevan.carapp.model.recommend.RecommendCommonHeadModel;
import com.zaldevan.carapp.model.recommend.RecommendEndHeadModel;
import com.zaldevan.carapp.model.recommend.RecommendFirstHeadModel;
import com.zaldevan.carapp.model.recommend.RecommendListType;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.recommend.RecommendDetailAdapter;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.UriUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐列表页 (rrc://recommends)：按推荐日期分组显示推荐车辆，可收藏，点击车辆打开详情页。
 */
public class RecommendDetailListActivity extends BaseActivity {

    /**
     * Shared by the request in loadRecommend and the cancelRequests call in onDestroy, so both
     * sides must use this same value.
     */
    private static final String REQUEST_TAG = "get_recommend_detail_list";

    private RecommendDetailAdapter adapter;
    private FavoriteBookmarkManager favoriteManager;
    private ListView listView;
    private CommonEmptyPage emptyPage;
    private View loadingView;
    /**
     * 来源, 传给详情页
     */
    private String firstHop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detail_list);
        // Read once from the intent extra fh; it may be null and is passed as-is with each car
        // click.
        firstHop = getIntent().getStringExtra("fh");

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.recommend_detail_list_title);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.recommend_detail_loading);
        emptyPage = (CommonEmptyPage) findViewById(R.id.recommend_detail_empty);
        emptyPage.setType(EmptyPageType.RECOMMENDDETAIL);
        // The empty page's button reruns loadRecommend, which puts the loading view back before
        // the new request.
        emptyPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                loadRecommend();
            }
        });

        adapter = new RecommendDetailAdapter(this);
        favoriteManager = new FavoriteBookmarkManager(this, BookmarkSource.RECOMMEND_PAGE);
        // The favorite manager receives the adapter's detail events and is unregistered in
        // onDestroy.
        adapter.setDetailListener(favoriteManager);
        listView = (ListView) findViewById(R.id.recommend_detail_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Page params are rebuilt from the route URI on every click rather than cached.
                adapter.reportCarClick(view, position, getPageParams(), firstHop);
            }
        });

        loadRecommend();
    }

    /**
     * 页面路由带来的参数
     */
    @NonNull
    private Map<String, String> getPageParams() {
        // Falls back to a new empty map both when there is no URI and when parsing returns null,
        // so callers never receive null.
        CustomURI uri = getUri();
        Map<String, String> params = uri == null ? null : UriUtil.parseUriQuery(uri);
        return params == null ? new HashMap<String, String>() : params;
    }

    private void loadRecommend() {
        // Hiding the empty page first keeps a retry from leaving the previous failure page on
        // screen under the loading view.
        loadingView.setVisibility(View.VISIBLE);
        emptyPage.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        // Called after city, os and uuid are put in, adding the login token to the same map.
        RequestHelper.addLoginToken(params);
        ApiUrls.request(ApiUrls.recommendDetailUrl, params, new ApiCallback<RecommendDetailResponse>() {
            @Override
            public void onSuccess(@Nullable RecommendDetailResponse result) {
                super.onSuccess(result);
                // A null body or a failed status is treated like a network error: showItems(null)
                // shows the empty page.
                if (result == null || !result.isSuccess()) {
                    showItems(null);
                } else {
                    // A successful reply with no usable cars becomes an empty list, which also
                    // shows the empty page.
                    showItems(buildItems(result.recommend_detail));
                }
            }

            @Override
            public void onError(@NonNull RequestError error) {
                super.onError(error);
                showItems(null);
            }
        }, REQUEST_TAG, 0);
    }

    /**
     * 每个日期一组: 第一组用首个日期头, 之后用普通日期头, 最后加列表尾。没有车辆的日期不显示。
     */
    @NonNull
    private List<RecommendListType> buildItems(@Nullable List<RecommendDay> days) {
        List<RecommendListType> items = new ArrayList<>();
        if (days == null) {
            return items;
        }
        // Counts kept cars across all dates, so positions continue from one group to the next; two
        // valid cars on the first date and one on the second get 0, 1 and 2.
        int position = 0;
        for (RecommendDay day : days) {
            // A null day or a null car list is skipped without a header.
            if (day == null || day.recommend == null) {
                continue;
            }
            List<RecommendListType> cars = new ArrayList<>();
            for (RecommendCarModel car : day.recommend) {
                // Null or invalid cars are dropped and do not use up a position.
                if (car != null && car.checkModelDataVaild()) {
                    // create receives the current position, and setPosition stores the same value
                    // before the counter moves on.
                    RecommendItemFragment item = RecommendItemFragment.create(car, position);
                    item.setPosition(position++);
                    cars.add(item);
                }
            }
            if (!cars.isEmpty()) {
                // The first group that has cars gets the first-date header, even when earlier
                // dates were skipped; every later group gets the common header.
                items.add(items.isEmpty() ? new RecommendFirstHeadModel(day.recommend_date)
                        : new RecommendCommonHeadModel(day.recommend_date));
                items.addAll(cars);
            }
        }
        // The end footer is added only when at least one car was kept, so an all-empty reply stays
        // an empty list.
        if (!items.isEmpty()) {
            items.add(new RecommendEndHeadModel());
        }
        return items;
    }

    /**
     * null 表示加载失败
     */
    private void showItems(@Nullable List<RecommendListType> items) {
        // The reply can arrive after finish(); returning then avoids touching the views of a
        // closing page.
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // On failure null goes straight to the adapter.
        adapter.setItems(items);
        emptyPage.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiUrls.cancelRequests(REQUEST_TAG);
        favoriteManager.unregister();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.RECOMMEND;
    }

    /**
     * Only isSuccess and recommend_detail are read from this response in buildItems and the
     * success callback.
     */
    @NoProguard
    public static class RecommendDetailResponse extends BaseResponse {
        /**
         * 按日期分组的推荐车辆, 新的日期在前
         */
        @Nullable
        public List<RecommendDay> recommend_detail;
    }

    /**
     * One date's recommendations; when recommend is null, buildItems skips the whole date.
     */
    @NoProguard
    public static class RecommendDay {
        public String recommend_date;
        @Nullable
        public List<RecommendCarModel> recommend;
    }
}
