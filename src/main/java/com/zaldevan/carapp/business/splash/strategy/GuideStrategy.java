/*
 * Shows a three-page swipeable guide. load inflates the guide stub, binds a ViewFlow to an adapter
 * of three drawables with a circle indicator, and wires the skip button to route to the main page
 * and finish the activity. Shown is set synchronously in load, so once this page is chosen it is
 * always ready when the splash timeout fires. The adapter hides the buy and sell buttons on every
 * page but the last, where they route to the main or sales page and close the splash.
 */
package com.zaldevan.carapp.business.splash.strategy;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.common.tracker.EventTracker;
import com.zaldevan.carapp.common.tracker.PageType;
import com.zaldevan.carapp.common.tracker.TrackEvent;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.adapter.ViewHolder;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.ResizeImageView;
import com.zaldevan.carapp.view.viewflow.CircleFlowIndicator;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

/**
 * 导购页展示控制器
 */
public class GuideStrategy extends SplashStrategy {
    public GuideStrategy(@NonNull Activity activity) {
        super(activity, activity.findViewById(R.id.splash_guide_stub));
    }

    @Override
    public void load() {
        // The stub is replaced in the field by its inflated layout, so a later load skips
        // inflation and finds the views directly.
        if (view instanceof ViewStub) {
            view = ((ViewStub) view).inflate();
        }
        ViewFlow viewFlow = (ViewFlow) view.findViewById(R.id.splash_guide_view_flow);
        CircleFlowIndicator flowIndicator = (CircleFlowIndicator) view
                .findViewById(R.id.splash_guide_view_flow_indicator);
        View skipView = view.findViewById(R.id.splash_guide_skip);
        viewFlow.setAdapter(new GuideAdapter(activity));
        viewFlow.setFlowIndicator(flowIndicator);
        skipView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                StatisticUtils.logEvent("guide_skip_click");
                Router.getInstance().routeUri(new CustomURI("rrc://main"), RoutingPolicy.OpenMode.INNER);
                finishSplash();
            }
        });
        // Set without waiting on any data, so the manager's timeout will switch to this page; the
        // page view is logged here at load time, not when the page is shown.
        shown = true;
        StatisticUtils.logPageView(new String[]{"引导页", "guide"});
    }

    /**
     * Only closes the activity; no timer is pending for this page, so it stays until the user taps
     * skip or a last-page button.
     */
    private void finishSplash() {
        activity.finish();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SPLASH_GUIDE;
    }

    /**
     * 导购页使用的adapter
     */
    private class GuideAdapter extends BaseAdapter {
        /**
         * Only bindView reads these types, to decide whether the bottom buttons appear.
         */
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_LAST = 1;

        private final int[] imageIds = {
                R.drawable.splash_guide_01,
                R.drawable.splash_guide_02,
                R.drawable.splash_guide_03
        };
        private Context mContext;

        public GuideAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public Object getItem(int position) {
            return imageIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is TYPE_LAST: with three images, positions 0 and 1 are
            // normal and 2 is last.
            return position < getCount() - 1 ? TYPE_NORMAL : TYPE_LAST;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is rebound as it is, so bindView must reset everything that varies
            // by position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.splash_guide_item_view, parent, false);
            }
            bindView(position, convertView);
            return convertView;
        }

        private void bindView(int position, View view) {
            // The holder is kept in the view's tag, created on the first bind and reused when the
            // view is recycled.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            ResizeImageView imageView = (ResizeImageView) holder.findView(R.id.common_iv);
            imageView.setImageResource(imageIds[position]);
            View bottomLeftView = holder.findView(R.id.splash_buy);
            View bottomRightView = holder.findView(R.id.splash_sell);
            int type = getItemViewType(position);
            // Both branches set visibility because a recycled last-page view can be bound to a
            // normal position with its buttons still visible.
            if (type == TYPE_NORMAL) {
                bottomLeftView.setVisibility(View.INVISIBLE);
                bottomRightView.setVisibility(View.INVISIBLE);
            } else if (type == TYPE_LAST) {
                bottomLeftView.setVisibility(View.VISIBLE);
                bottomRightView.setVisibility(View.VISIBLE);
                // Listeners are set anew on each bind of the last page, replacing any earlier
                // ones.
                bottomLeftView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        StatisticUtils.logEvent("splash_page_bottom_buy_clicked");
                        Router.getInstance().routeString("rrc://main", RoutingPolicy.OpenMode.INNER);
                        finishSplash();
                    }
                });
                bottomRightView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        StatisticUtils.logEvent("splash_page_bottom_sell_clicked");
                        // Besides the statistics event, a tracker event for the splash page is
                        // posted before routing to the sales page with a source query parameter.
                        EventTracker.getInstance().post(
                                new TrackEvent(PageType.SPLASH,
                                        null,
                                        "splash_sell_clicked"
                                ));
                        Router.getInstance().routeUri(
                                new CustomURI("rrc://sales").addQueryParam("fh", "statistics_source_splash_sell"),
                                RoutingPolicy.OpenMode.INNER);
                        finishSplash();
                    }
                });
            }
        }
    }
}
