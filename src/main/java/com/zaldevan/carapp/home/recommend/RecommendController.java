/*
 * Runs the recommended-cars block of a page. The constructor picks how many cars to show and
 * whether favourites apply, based on the page id. bindView wires the views and the adapter and
 * must run before any cars arrive, because showCars and the error handler use containerView.
 * loadCars subscribes to the repository stream, and each emission passes through showCars, which
 * shows the block only when it is visible and at least three valid cars remain. On the home page,
 * a lifecycle listener and resumeCheck track time spent away from home and ask the repository to
 * refresh after long absences; onDestroy removes them.
 */
package com.zaldevan.carapp.home.recommend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.data.recommend.RecommendCar;
import com.zaldevan.carapp.data.recommend.RecommendRepository;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

import rx.Subscription;
import rx.Subscriber;

/**
 * 推荐车源模块的controller
 */
public class RecommendController {
    private Activity activity;
    @Nullable
    private BookmarkSource sourceType;
    /**
     * Created in bindView only when sourceType is set, that is, only on the home page.
     */
    @Nullable
    private FavoriteBookmarkManager exposureTracker;
    public static final int MIN_SHOW_COUNT = 3;
    public static final int MAX_SHOW_COUNT = 10;
    /**
     * The fewest valid cars for which the block is shown at all; it equals MIN_SHOW_COUNT, which
     * is 3.
     */
    public static final int MIN_LIST_SIZE = MIN_SHOW_COUNT;
    private View containerView;
    private RecommendCarAdapter adapter;
    private SimpleListView listView;
    /**
     * Passed to the adapter as its maxCount: 3 by default and 10 on the home page.
     */
    private int showCount = MIN_SHOW_COUNT;
    @Nullable
    private Subscription subscription;
    @NonNull
    private RecommendConfig config;
    private VisibilityChecker visibilityChecker;

    public RecommendController(Activity activity, @NonNull RecommendConfig config, @NonNull PageId pageId) {
        this.activity = activity;
        this.config = config;
        // sourceType stays null on every other page, which turns off favourites and lifecycle
        // tracking there.
        if(pageId == PageId.HOME) {
            showCount = MAX_SHOW_COUNT;
            sourceType = BookmarkSource.HOME_RECOMMEND;
        }
    }

    public void bindView(View v) {
        containerView = v.findViewById(R.id.home_recommend_car_container);
        v.findViewById(R.id.home_recommend_car_show_all)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent(config.getShowAllEvent());
                        openMoreRecommend();
                    }
                });
        if (sourceType != null) {
            exposureTracker = new FavoriteBookmarkManager(activity, sourceType);
        }
        adapter = new RecommendCarAdapter(activity, showCount, config.getPageName(),
                config.getReferPageName(), config.getFromHome());
        // Off the home page this passes null, so the adapter hides each row's favourite switch.
        adapter.setFavoriteManager(exposureTracker);
        listView = (SimpleListView) v.findViewById(R.id.recommend_cars);
        v.findViewById(R.id.home_more_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent(config.getMoreEvent());
                openMoreRecommend();
            }
        });

        // Only the home page listens for lifecycle changes, and onDestroy removes the listener
        // under the same condition.
        if (sourceType == BookmarkSource.HOME_RECOMMEND) {
            PageLifecycleTracker.getInstance().addListener(lifecycleListener);
        }
    }

    /**
     * Both "show all" and "more" open the same list and differ only in the event they log.
     */
    private void openMoreRecommend() {
        CustomURI uri = new CustomURI("rrc://recommends");
        uri.addQueryParam("fh", config.getFromHome());
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
    }

    /**
     * The activity field is never cleared in this class, so this is true whenever a non-null
     * activity was passed in.
     */
    public boolean isActive() {
        return activity != null;
    }

    /**
     * Returns true only when the block was shown and filled. Invalid models are removed from the
     * caller's list before the size check. For example, five cars with three invalid leave two,
     * which is below 3, so the block is hidden and the method returns false.
     */
    public boolean showCars(@Nullable List<RecommendCar> cars) {
        if (isActive()) {
            ValidationUtil.removeInvalidModels(cars);
            if ((visibilityChecker != null && !visibilityChecker.isVisible())
                    || cars == null || cars.isEmpty()
                    || cars.size() < MIN_LIST_SIZE) {
                containerView.setVisibility(View.GONE);
            } else {
                containerView.setVisibility(View.VISIBLE);
                adapter.setItems(cars);
                listView.setAdapter(adapter);
                StatisticUtils.logEvent(config.getExposureEvent());
                return true;
            }
        }
        return false;
    }

    /**
     * This only ever hides the block; showing it again is left to showCars. With no checker set,
     * it does nothing.
     */
    public void hideIfNeeded() {
        if(visibilityChecker != null) {
            if(!visibilityChecker.isVisible()) {
                containerView.setVisibility(View.GONE);
            }
        }
    }

    public void loadCars() {
        // Subscribes only while subscription is null. cancelLoading unsubscribes but leaves the
        // field set, so later calls do nothing.
        if (isActive() && subscription == null) {
            subscription = RecommendRepository.getInstance().observeRecommend()
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object response) {
                            // Each emission is cast to a list of cars.
                            onCarsLoaded((List<RecommendCar>) response);
                        }

                        @Override
                        public void onCompleted() {
                            //do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load hides the block rather than leaving old or empty
                            // content on screen.
                            if (isActive()) {
                                containerView.setVisibility(View.GONE);
                            }
                        }

                        public void onCarsLoaded(List<RecommendCar> cars) {
                            if (isActive()) {
                                showCars(cars);
                            }
                        }
                    });
        }
    }

    public void setVisibilityChecker(VisibilityChecker checker) {
        visibilityChecker = checker;
    }

    /**
     * Also removes any resumeCheck still queued, so it cannot run after teardown.
     */
    public void onDestroy() {
        if (exposureTracker != null) {
            exposureTracker.unregister();
        }
        if (sourceType == BookmarkSource.HOME_RECOMMEND) {
            PageLifecycleTracker.getInstance().removeListener(lifecycleListener);
            ThreadUtil.removeFromMainThread(resumeCheck);
        }
    }

    /**
     * 3 * 60 * 1000 = 180,000 ms: time away from home after which returning to home triggers a
     * refresh.
     */
    private static final int BACKGROUND_REFRESH_MS = 3 * 60 * 1000;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms: time in the app background after which coming back to the
     * foreground triggers a refresh.
     */
    private static final int LONG_BACKGROUND_MS = 60 * 60 * 1000;
    /**
     * Long.MAX_VALUE while home has not been left, and reset to it on return.
     */
    private long pausedAt = Long.MAX_VALUE;
    private boolean inBackground = false;

    private PageLifecycleTracker.LifecycleListener lifecycleListener = new PageLifecycleTracker.LifecycleListener() {
        @Override
        public void onPageCreatedEvent(@NonNull PageContainer pageContainer) {
            // do nothing
        }

        @Override
        public void onPageStatusChanged(@NonNull PageContainer pageContainer, int status) {
            switch (status) {
                // Removing before posting keeps at most one resumeCheck queued from this path.
                case 2:
                    ThreadUtil.removeFromMainThread(resumeCheck);
                    ThreadUtil.postToMainThread(resumeCheck);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onForegroundSwitched(long elapsedMS) {
            // Skipped while inBackground is set, since resumeCheck handles the refresh on the
            // return to home. For example, 4,000,000 ms away with inBackground false gives a
            // refresh.
            if (!inBackground && elapsedMS > LONG_BACKGROUND_MS) {
                RecommendRepository.getInstance().refresh();
            }
        }

        @Override
        public void onPageDetachedEvent(@NonNull PageContainer pageContainer) {
        }
    };

    private Runnable resumeCheck = new Runnable() {
        @Override
        public void run() {
            // A null page id leaves the state unchanged.
            PageId pageId = PageLifecycleTracker
                    .getInstance()
                    .getForegroundPageInfo();
            if(pageId != null) {
                if(pageId != PageId.HOME) {
                    // Only the first check after leaving records the time, so hopping between
                    // other pages does not push pausedAt forward.
                    if(!inBackground) {
                        pausedAt = System.currentTimeMillis();
                        inBackground = true;
                    }
                } else {
                    if(inBackground) {
                        long diff = System.currentTimeMillis() - pausedAt;
                        // For example, leaving home and returning 200,000 ms later refreshes,
                        // since that is more than 180,000; returning after 100,000 ms does not.
                        // Either way the state is reset.
                        if(diff > BACKGROUND_REFRESH_MS) {
                            RecommendRepository.getInstance().refresh();
                        }
                        pausedAt = Long.MAX_VALUE;
                        inBackground = false;
                    }
                }
            }
        }
    };

    /**
     * Holds the event names and routing values the controller and its adapter read. Nothing shown
     * here changes them after construction.
     */
    public static class RecommendConfig {
        private String showAllEvent;
        private String fromHome;
        private String moreEvent;
        private String referPageName;
        private String exposureEvent;
        private String pageName;

        public RecommendConfig(String showAllEvent, String fromHome, String moreEvent, String referPageName,
                               String exposureEvent, String pageName) {
            this.showAllEvent = showAllEvent;
            this.fromHome = fromHome;
            this.moreEvent = moreEvent;
            this.referPageName = referPageName;
            this.exposureEvent = exposureEvent;
            this.pageName = pageName;
        }

        public String getShowAllEvent() {
            return showAllEvent;
        }

        public String getFromHome() {
            return fromHome;
        }

        public String getMoreEvent() {
            return moreEvent;
        }

        public String getReferPageName() {
            return referPageName;
        }

        public String getExposureEvent() {
            return exposureEvent;
        }

        public String getPageName() {
            return pageName;
        }
    }

    /**
     * Only unsubscribes a live subscription; the field is kept, so loadCars will not subscribe
     * again.
     */
    public void cancelLoading() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Checked in showCars and hideIfNeeded; a false result hides the block.
     */
    public interface VisibilityChecker {
        boolean isVisible();
    }
}
