/*
 * Drives the quick-pick panel: two entry buttons that route to the bookmark and subscription
 * pages, and a grid of filter shortcuts built from MenuItemCache. bindView attaches the click
 * handlers and subscribes to the cache, and release undoes this, so the two are expected in that
 * order. Each emission of the cache re-renders the grid, and tapping a shortcut replaces the
 * global filter with the item's filter, opens the car list and logs the tap. gridView and
 * filtersLoaded are shared between the subscription callback and the public methods.
 */
package com.zaldevan.carapp.business.quickpick;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.business.menuitem.MenuItem;
import com.zaldevan.carapp.business.menuitem.MenuItemCache;
import com.zaldevan.carapp.business.menuitem.MenuItemConverter;
import com.zaldevan.carapp.business.menuitem.MenuItemResponse;
import com.zaldevan.carapp.business.filterrecord.FilterRecordManager;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Func1;
import rx.Subscriber;

public class QuickPickController {

    /**
     * Appended to sourceName, so a source "home" logs "home_quick_pick_filter_click".
     */
    private static final String FILTER_CLICK_EVENT = "_quick_pick_filter_click";

    @Nullable
    private SimpleGridView gridView;
    @Nullable
    private Subscription subscription;

    /**
     * Becomes true on the first non-empty emission and stays true through later empty ones; only
     * release resets it.
     */
    private boolean filtersLoaded;
    private MenuItemConverter filterMapper = new MenuItemConverter();

    private String sourceName;

    @NonNull
    private FilterRecordManager eventTracker;

    public QuickPickController(String sourceName) {
        this.sourceName = sourceName;
        // A sourceName of "home" gives the tracker the name "home_quick_pick".
        eventTracker = new FilterRecordManager(sourceName + "_" + QuickPickConstants.KEY);
    }

    public void bindView(ViewGroup view) {
        eventTracker.bind(view);
        gridView = (SimpleGridView) view.findViewById(R.id.quick_pick_filters);
        view.findViewById(R.id.quick_pick_jump_bookmark).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent(sourceName + "_quick_pick_bookmark_entry");
                // The fh query value records where the user came from, for example
                // "home_to_bookmarks".
                CustomURI uri = new CustomURI("rrc://user/bookmarks").addQueryParam("fh", sourceName + "_to_bookmarks");
                Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
            }
        });
        view.findViewById(R.id.quick_pick_jump_subscription).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                StatisticUtils.logEvent(sourceName + "_quick_pick_subscriptions_entry");
                CustomURI uri = new CustomURI("rrc://user/subscriptions").addQueryParam("fh", sourceName + "_to_subscriptions");
                Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
            }
        });
        // Cached menu responses are converted to MenuItems on each emission before they reach the
        // subscriber.
        subscription = MenuItemCache.getInstance()
                .observe()
                .map(new Func1<List<MenuItemResponse>, List<MenuItem>>() {
                    @Override
                    public List<MenuItem> call(List<MenuItemResponse> menuItemResponses) {
                        return filterMapper.convert(menuItemResponses);
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object menuItems) {
                        onData((List<MenuItem>) menuItems);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    public void onData(List<MenuItem> menuItems) {
                        if (!CollectionUtils.isEmpty(menuItems)) {
                            filtersLoaded = true;
                        }
                        // Rendering happens even for an empty list, which replaces any grid shown
                        // before.
                        renderFilters(menuItems);
                    }
                });
    }

    public boolean hasFilters() {
        return filtersLoaded;
    }

    /**
     * count is captured once, so the adapter and click listener stay tied to this list until the
     * next render replaces them.
     */
    private void renderFilters(@NonNull final List<MenuItem> items) {
        if (gridView != null) {
            final int count = items.size();
            gridView.setAdapter(new SimpleGridView.GridAdapter() {
                @Override
                public String getItemText(int position) {
                    // Positions at or beyond count show empty text instead of reading past the
                    // list.
                    return position < count ? items.get(position).name : "";
                }

                @Override
                public boolean drawItem(Canvas c, int pos, int x, int y, Paint paint) {
                    return false;
                }
            });
            gridView.setItemClickListener(new SimpleGridView.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Taps beyond the list are ignored, as are items whose filter map is null or
                    // empty.
                    if (pos < count) {
                        MenuItem item = items.get(pos);
                        Map<String, String> filter = item.filter;
                        if (filter != null && !filter.isEmpty()) {
                            Map<String, String> params = new ArrayMap<>();
                            // pos is put first and the filter entries after it, so a filter key
                            // "pos" would overwrite it; position 2 with filter {brand: x} logs
                            // {pos: "2", brand: x}.
                            params.put("pos", String.valueOf(pos));

                            FilterManager manager = FilterManager.getInstance();
                            // Clearing first means the shortcut's filter replaces earlier choices
                            // instead of merging with them.
                            manager.clearFilter();

                            if (filter.size() == 1) {

                            }
                            // The filter is set before the car list is opened and committed after
                            // the route call.
                            manager.setFilter(FilterParser.fromMap(filter));
                            params.putAll(filter);
                            String uri = "rrc://cars";
                            Router.getInstance().routeString(uri, RoutingPolicy.OpenMode.INNER);
                            manager.commitFilters();
                            StatisticUtils.logEventWithParams(sourceName + FILTER_CLICK_EVENT, params);
                        }
                    }
                }
            });
        }
    }

    /**
     * Also pauses the tracker and drops the grid reference, so a later emission finds gridView
     * null and draws nothing.
     */
    public void release() {
        eventTracker.onPause();
        gridView = null;
        filtersLoaded = false;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
