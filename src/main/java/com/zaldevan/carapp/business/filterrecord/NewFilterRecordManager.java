/*
 * Same saved-filter banner as FilterRecordManager, but bound to the new_last_filter_* views and
 * the new_template_view string. bind does its work only when the visible flag is false: it then
 * finds the views, installs the replay click handler, calls refresh once and registers a listener
 * so each ChangedEvent refreshes again. onPause or onStop unregisters the listener. With visible
 * set to true nothing is bound and the view fields stay null.
 */
package com.zaldevan.carapp.business.filterrecord;

import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterLabelCache;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.carlistpage.event.ChangedEvent;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

public class NewFilterRecordManager {
    private String pageName;
    private View container;
    private TextView descView;
    private TextView newCarView;
    private String template;

    private RefreshListener refreshListener = new RefreshListener();

    /**
     * Defaults to false, so with the one-argument constructor bind sets everything up. Unlike
     * FilterRecordManager, refresh never reads this flag.
     */
    private boolean visible;
    public NewFilterRecordManager(String pageName) {
        this.pageName = pageName;
        this.template = DisplayUtils.getString(R.string.new_template_view);
    }
    public NewFilterRecordManager(String pageName, boolean visible) {
        this.pageName = pageName;
        this.template = DisplayUtils.getString(R.string.new_template_view);
        this.visible = visible;
    }

    public void bind(View parent) {
        // A true flag skips all view lookup, the click handler, the first refresh and listener
        // registration.
        if(!visible) {
            container = parent.findViewById(R.id.new_last_filter_container);
            descView = (TextView) parent.findViewById(R.id.new_last_filter_desc);
            newCarView = (TextView) parent.findViewById(R.id.new_last_filter_new_car);
            container.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    FilterManager manager = FilterManager.getInstance();
                    // The click is ignored unless a saved record exists.
                    if (!manager.hasSavedRecord()) {
                        return;
                    }
                    // Clearing first makes the saved filters replace the current ones. Because
                    // params is keyed by filterType, only the last value is kept when types
                    // repeat.
                    manager.clearFilter();
                    // 统计
                    Map<String, String> params = new ArrayMap<>();

                    for (FilterInfo info : manager.getSavedFilterInfos()) {
                        manager.addFilterInfo(info);
                        params.put(info.filterType, info.filterValue);
                    }
                    StatisticUtils.logEventWithParams(pageName + "_filter_record_click", params);
                    if (manager.getSavedListCarNum() > 0) {
                        StatisticUtils.logEvent(pageName + "_filter_record_new_click");
                    }
                    // Routing to the car list is requested before commitFilters.
                    Router.getInstance().routeString("rrc://cars",
                            RoutingPolicy.OpenMode.INNER);
                    manager.commitFilters();
                }
            });
            refresh();
            EventDispatcher.register(refreshListener);
        }
    }

    private void refresh() {
        FilterManager manager = FilterManager.getInstance();
        if (!manager.hasSavedRecord()) {
            // Without a saved record, descView keeps its old text.
            container.setVisibility(View.GONE);
        } else {
            // Shown whenever a record exists, regardless of the visible flag.
            container.setVisibility(View.VISIBLE);
            String text = buildDescription(manager.getSavedFilterInfos());
            descView.setText(text);
        }
        int newListedCarNum = manager.getSavedListCarNum();
        if (newListedCarNum <= 0) {
            newCarView.setVisibility(View.GONE);
        } else {
            // Caps the shown count: 120 becomes "99+" and 5 stays "5". The int branch is boxed, so
            // String.valueOf(Object) is used.
            String num = String.valueOf(newListedCarNum > 99 ? "99+" : newListedCarNum);
            String desc = String.format(template, num);
            // The formatted template is parsed as HTML before it is displayed.
            newCarView.setText(Html.fromHtml(desc));
            newCarView.setVisibility(View.VISIBLE);

            // Logged on every refresh that has a positive count.
            StatisticUtils.logEvent(pageName + "_filter_record_new_shown");
        }
    }

    /**
     * Returns "" for a null or empty list. Otherwise each item contributes its filterDesc followed
     * by a space, for example "A B ". When filterDesc is empty, the FilterLabelCache text for the
     * parsed type and the value is used instead.
     */
    public String buildDescription(List<FilterInfo> filterInfoList) {
        if (CollectionUtils.isEmpty(filterInfoList)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (FilterInfo info : filterInfoList) {
                String desc = info.filterDesc;
                desc =  TextUtils.isEmpty(desc) ?
                       FilterLabelCache.getInstance().getDisplayText(FilterParser.typeOf(info.filterType),info.filterValue) :desc;
                builder.append(desc).append(" "); //借用空格来分隔
            }
            return builder.toString();
        }

    }

    /**
     * Both pause and stop unregister the listener; only bind registers it again.
     */
    public void onPause() {
        EventDispatcher.unregister(refreshListener);
    }

    public void onStop() {
        EventDispatcher.unregister(refreshListener);
    }

    /**
     * Non-static, so each event reaches this instance's refresh.
     */
    private class RefreshListener {
        public void onEventMainThread(ChangedEvent event) {
            refresh();
        }
    }
}
