/*
 * Controls the similar-cars panel that slides up from the bottom of the detail page, and sets the
 * bottom bar and content margin around it. setupView must run before showData, since showData,
 * animateSlide and the margin code use the views and the adapter created there. showData drops
 * invalid cars, and when fewer than three remain it hides the panel and restores the bottom bar.
 * Otherwise it hides the bar, binds the adapter and slides the panel in. animateSlide moves the
 * panel's y and flips expanded, which the title click reads to choose the next direction.
 * Scrolling the list to its end opens the car list filtered by the brand and series of the current
 * car.
 */
package com.zaldevan.carapp.detailpage.recommend;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ViewUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.edge.EdgeScrollListener;

import java.util.List;
import java.util.Map;

/**
 * 车辆详情页 - "相似车辆"的布局
 */
public class RecommendCarSection {

    /**
     * Used only on the first reveal, when the container was not yet visible and the slide is
     * posted until after layout.
     */
    private static final int ANIMATION_SLOW_DURATION = 600;
    private static final int ANIMATION_DURATION = 300;// 动画持续时间300ms

    /**
     * Name of the property that ObjectAnimator animates: the view's absolute y position.
     */
    private static final String PROPERTY_Y = "y";
    private static final int MIN_RECOMMEND_COUNT = 3; // 推荐车源不足三个，不显示

    private View detailContainer;
    private View bottomOperateBar;

    private View recommendContainer;
    private RecyclerView recyclerView;
    private ImageView indicatorImage;
    private TextView titleText;
    private RecommendCarAdapter adapter;

    private Activity activity;
    /**
     * Set only by animateSlide: true after a downward slide (startY <= endY), false after an
     * upward one. The title click uses it to pick the direction.
     */
    private boolean expanded;
    @Nullable
    private DetailPageData detailData;

    private final int bottomMarginUnsold;
    private final int bottomMarginRecommend;
    /**
     * Reference line for panel positions. y = contentHeight puts the panel just below view, and y
     * = contentHeight - container height shows it fully. Example: 1800 and 600 give 1200.
     */
    private final int contentHeight;
    private final int bottomMarginZero;

    public RecommendCarSection(Activity activity) {
        this.activity = activity;
        Resources resources = activity.getResources();
        this.bottomMarginUnsold = resources.getDimensionPixelSize(R.dimen.dimen_50dp);
        this.bottomMarginRecommend = resources.getDimensionPixelSize(R.dimen.dimen_40dp);
        this.bottomMarginZero = resources.getDimensionPixelSize(R.dimen.dimen_0px);
        // 显示区域 Height = 屏幕的高度：WindowHeight - 状态栏的高度：StatusBarHeight
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Computed once, from the display size minus the status bar height, so later size changes
        // are not reflected.
        this.contentHeight = point.y - ViewUtil.getStatusBarHeight(resources);
    }

    /**
     * 初始化"相似车辆"区域的View
     */
    public void setupView(View rootView, @NonNull DetailPageController controller) {
        detailContainer = rootView.findViewById(R.id.detail_container);
        bottomOperateBar = rootView.findViewById(R.id.detail_page_bottom_operate_bar);

        recommendContainer = rootView
                .findViewById(R.id.recommend_car_view_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_cars);
        View titleViewContainer = rootView
                .findViewById(R.id.recommend_car_view_title_container);

        indicatorImage = (ImageView) rootView.findViewById(R.id.recommend_cars_show_indicator);
        titleText = (TextView) rootView.findViewById(R.id.recommend_cars_show_title);

        titleViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with contentHeight 1800, container 600 and list 450: the panel slides
                // from 1200 to 1650, leaving only the 150-pixel title strip above 1800. The other
                // branch reverses this.
                if (!expanded) {  // 收起列表
                    animateSlide(contentHeight - recommendContainer.getHeight(),
                            contentHeight - (recommendContainer.getHeight() - recyclerView.getHeight()),
                            ANIMATION_DURATION);
                } else { // 展开列表
                    animateSlide(contentHeight - (recommendContainer.getHeight() - recyclerView.getHeight()),
                            contentHeight - recommendContainer.getHeight(),
                            ANIMATION_DURATION);
                }
            }
        });

        // 一行显示的LayoutManager
        LinearLayoutManager mgr = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(mgr);
        adapter = new RecommendCarAdapter(activity, controller);
        recyclerView.setAdapter(adapter);
        // scrollListener is a field initializer, so it is already assigned when setupView runs.
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 用详情页数据填充"相似车辆"区域
     */
    public void showData(DetailPageData data) {
        List<CarSummary> relatedRecommend = data.related_recommend;
        // Invalid entries are removed from the list before the size check, so the minimum count
        // applies to the cars that remain.
        ValidationUtil.removeInvalidModels(relatedRecommend);

        // Stored even when the panel is hidden, so the edge listener always uses the latest data.
        this.detailData = data;

        // 判断车源是有效
        if (relatedRecommend == null || relatedRecommend.isEmpty()
                || relatedRecommend.size() < MIN_RECOMMEND_COUNT) { // 不显示相关车辆
            animateSlide(contentHeight - recommendContainer.getHeight(),
                    contentHeight, ANIMATION_DURATION);
            // data.base is dereferenced here and again below, so on this path it must be non-null.
            setBarVisible(!data.base.sold);

            if (!data.base.sold) {
                setBottomMargin(bottomMarginUnsold);
            } else {
                setBottomMargin(bottomMarginZero);
            }
            return;
        }

        // 添加销售PV Log
        StatisticUtils.logEvent("detailpage_sold_recommend_car_pv");
        // With recommendations shown, the operate bar is hidden and the content's bottom margin
        // becomes 40dp instead of 50dp (unsold) or 0 (sold).
        setBarVisible(false);
        setBottomMargin(bottomMarginRecommend);

        // 刷新RecyclerView的数据
        adapter.bindData(data);
        // Resets the horizontal scroll so a new car's list starts at its first card.
        recyclerView.getLayoutManager().scrollToPosition(0);// 把滚动到最左边
        if (recommendContainer.getVisibility() != View.VISIBLE) {
            recommendContainer.setVisibility(View.VISIBLE);
            // A container that has just become visible may not be measured yet. Posting runs the
            // slide after layout, when getHeight returns the real height.
            recommendContainer.post(new Runnable() {
                @Override
                public void run() {
                    animateSlide(contentHeight,
                            contentHeight - recommendContainer.getHeight(),
                            ANIMATION_SLOW_DURATION);
                }
            });
        } else {
            animateSlide(contentHeight,
                    contentHeight - recommendContainer.getHeight(),
                    ANIMATION_DURATION);
        }
    }

    private void animateSlide(int startY, int endY, int duration) {
        // No animation and no indicator change once the activity is finishing, so expanded keeps
        // its previous value.
        if (activity.isFinishing()) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(recommendContainer, PROPERTY_Y, startY,
                endY);
        animator.setDuration(duration);
        animator.start();
        // The direction alone sets the state. The arrow and title text change at once, not when
        // the animation ends.
        if (startY > endY) { // slide up
            expanded = false;
            indicatorImage.setImageResource(R.drawable.arrow_down_grey);
            titleText.setText(R.string.detail_recommend_car_collpase);
        } else { // slide down
            expanded = true;
            indicatorImage.setImageResource(R.drawable.arrow_up_grey);
            titleText.setText(R.string.detail_recommend_car_expand);
        }
    }

    private void setBarVisible(boolean visible) {
        bottomOperateBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setBottomMargin(int bottomMargin) {
        // The cast requires detailContainer's parent to use FrameLayout.LayoutParams. Any other
        // parent layout throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) detailContainer.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        detailContainer.setLayoutParams(lp);
    }

    // 向右滑的车辆列表向右到最后后的回调
    private EdgeScrollListener scrollListener = new EdgeScrollListener() {
        @Override
        public void onEdgeReached(boolean edge) {
            // 根据品牌车系过滤车辆
            if (edge && detailData != null && detailData.checkModelDataVaild()) {
                String brand = detailData.base.brand;
                String carSeries = detailData.base.car_series;

                Map<String, String> map = new ArrayMap<>();
                map.put("brand", brand);
                map.put("car_series", carSeries);
                map.put("car_id", detailData.car_id);
                StatisticUtils.logEventWithParams("detail_page_recommend_scroll_end", map);

                FilterManager filterManager = FilterManager.getInstance();
                // FilterManager is a shared singleton, so any earlier filters are cleared first.
                // Only brand and series are committed before the route to the in-app car list.
                filterManager.clearFilter();
                filterManager.addFilter(Filter.FilterType.FILTER_BRAND, brand, new FilterInfo(
                        brand));
                filterManager.addFilter(Filter.FilterType.FILTER_CAR_SERIES, carSeries,
                        new FilterInfo(carSeries));
                filterManager.commitFilters();
                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
            }
        }
    };
}
