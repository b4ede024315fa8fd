/*
 * Shows and replays the last saved car-list filter on a page. bind finds the three views, installs
 * a click handler and calls refresh once, then registers a listener so each ChangedEvent from
 * EventDispatcher calls refresh again; onPause or onStop unregisters it. refresh reads the saved
 * record from the FilterManager singleton, which every method here shares, and fills in the
 * description and the new-car count. A click restores the saved filters into FilterManager, logs
 * statistics and routes to the car list.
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
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

/**
 * 最近看的车条件
 */
public class FilterRecordManager {
    /**
     * Prefix for every statistics event name logged here; for example, page "home" gives
     * "home_filter_record_click".
     */
    private String pageName;
    private View container;
    private TextView descView;
    private TextView newCarView;
    private String template;

    private RefreshListener refreshListener = new RefreshListener();

    /**
     * Defaults to true with the one-argument constructor. When false, refresh keeps the container
     * hidden even if a saved record exists, but it still updates the description and the new-car
     * badge.
     */
    private boolean visible = true;
    public FilterRecordManager(String pageName) {
        this.pageName = pageName;
        this.template = DisplayUtils.getString(R.string.new_template);
    }
    public FilterRecordManager(String pageName,boolean visible) {
        this.pageName = pageName;
        this.template = DisplayUtils.getString(R.string.new_template);
        this.visible = visible;
    }

    /**
     * Must run before refresh, because refresh uses the views found here; the parent has to
     * contain all three ids.
     */
    public void bind(View parent) {
        container = parent.findViewById(R.id.last_filter_container);
        descView = (TextView) parent.findViewById(R.id.last_filter_desc);
        newCarView = (TextView) parent.findViewById(R.id.last_filter_new_car);
        container.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                FilterManager manager = FilterManager.getInstance();
                // Without a saved record there is nothing to restore, so the click is ignored.
                if (!manager.hasSavedRecord()) {
                    return;
                }
                // Clearing first makes the saved filters replace the current ones instead of
                // merging with them. The params map is keyed by filterType, so when two saved
                // infos share a type only the last value reaches the statistics.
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
                // Routing to the car list is requested before commitFilters runs on the restored
                // filters.
                Router.getInstance().routeString("rrc://cars",
                        RoutingPolicy.OpenMode.INNER);
                manager.commitFilters();
            }
        });
        refresh();
        EventDispatcher.register(refreshListener);
    }

    private void refresh() {
        LogUtil.log("update-----");
        FilterManager manager = FilterManager.getInstance();
        // With no saved record, only the container is hidden; descView keeps its previous text.
        if (!manager.hasSavedRecord()) {
            container.setVisibility(View.GONE);
        } else {
            if(visible){
                container.setVisibility(View.VISIBLE);
            }else {
                container.setVisibility(View.GONE);
            }

            String text = buildDescription(manager.getSavedFilterInfos());
            descView.setText(text);
            LogUtil.log("FilterRecordManager--update-->>" + descView.getText());
        }
        // The new-car badge is updated whether or not a saved record exists.
        int newListedCarNum = manager.getSavedListCarNum();
        if (newListedCarNum <= 0) {
            newCarView.setVisibility(View.GONE);
        } else {
            // Caps the shown count: 150 gives "99+" and 7 gives "7". The ternary mixes a String
            // and an int, so the int is boxed and String.valueOf takes the Object overload.
            String num = String.valueOf(newListedCarNum > 99 ? "99+" : newListedCarNum);
            String desc = String.format(template, num);
            // The count is formatted into the template, and the result is parsed as HTML, so
            // markup in the template styles the number.
            newCarView.setText(Html.fromHtml(desc));
            newCarView.setVisibility(View.VISIBLE);

            // Logged on every refresh that shows a positive count, so repeated ChangedEvents log
            // it repeatedly.
            StatisticUtils.logEvent(pageName + "_filter_record_new_shown");
        }
    }

    /**
     * Returns "" for a null or empty list. Otherwise it appends each filter's text followed by a
     * space, so descs "A" and "B" give "A B ". When filterDesc is empty, the text is looked up in
     * FilterLabelCache using the parsed type and the value.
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
            LogUtil.log("FilterRecordManager--generateText-->>" + builder.toString());
            return builder.toString();
        }

    }

    /**
     * onPause and onStop both unregister the same listener; refreshing resumes only when bind
     * registers it again.
     */
    public void onPause() {
        EventDispatcher.unregister(refreshListener);
    }

    public void onStop() {
        EventDispatcher.unregister(refreshListener);
    }

    /**
     * Inner, non-static class, so each event can call this manager's refresh. It is the object
     * registered with EventDispatcher.
     */
    private class RefreshListener {
        public void onEventMainThread(ChangedEvent event) {
            refresh();
        }
    }
}
