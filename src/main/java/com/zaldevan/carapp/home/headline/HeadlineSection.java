/*
 * Drives the home page headline ticker. The constructor looks up a ViewFlipper and its enclosing
 * row in the given home view, and load() subscribes once to the headline repository's list. Each
 * emitted list sets the row's visibility and adds one HeadlineView per item to the flipper, which
 * cycles only when there are two or more. Tapping a row logs an analytics event with its title and
 * URL and opens that URL in a web view. isReady() gates view access on both the activity and the
 * flipper being present, and unsubscribe() ends the repository subscription.
 */
package com.zaldevan.carapp.home.headline;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.headline.HeadlineItem;
import com.zaldevan.carapp.data.headline.HeadlineRepository;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

public class HeadlineSection {
    private Resources resources;

    /**
     * Passed as the last argument of every web view opened from a headline row.
     */
    private final static String SECTION_TAG = "BBS";

    public HeadlineSection(View home, Activity activity) {
        this.activity = activity;
        this.resources = this.activity.getResources();

        flipper = (ViewFlipper) home.findViewById(R.id.home_headline_viewflipper);
        rootView = (LinearLayout) home.findViewById(R.id.headline_root_view);
    }

    public boolean isReady() {
        return this.activity != null && this.flipper != null;
    }

    public void load() {
        // A non-null subscription turns repeated calls into no-ops; since unsubscribe() does not
        // clear the field, load() also does nothing after it.
        if (isReady() && subscription == null) {
            subscription = HeadlineRepository.getInstance().getHeadlines().subscribe(new Subscriber<List<HeadlineItem>>() {
                @Override
                public void onNext(List<HeadlineItem> result) {
                    // Visibility is set before rows are added, so an empty or null list hides the
                    // section and adds nothing.
                    setVisible(hasItems(result));
                    showHeadlines(result);
                }

                // On failure the section is hidden rather than left showing whatever it had.
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    setVisible(false);
                }

                @Override
                public void onCompleted() {

                }
            });
        }
    }

    private void showHeadlines(List<HeadlineItem> items) {
        if (isReady() && hasItems(items)) {
            for (final HeadlineItem item : items) {
                HeadlineView headline = new HeadlineView(activity);
                // Each listener captures its own loop item, so a tap opens that row's URL rather
                // than the last one bound.
                headline.setmOnMoreClickCallback(new OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        openMore(item.getTitle(), item.getUrl());
                    }
                });
                headline.bind(item);
                flipper.addView(headline);
            }

            // Flipping starts now, and auto start starts it again whenever the flipper is attached
            // to a window. A single row is kept still.
            if (items.size() > 1) {
                flipper.setAutoStart(true);
                flipper.startFlipping();
            } else {
                flipper.stopFlipping();
                flipper.setAutoStart(false);
            }
        }
    }

    private void openMore(String title, String url) {
        // 更多按钮点击事件统计
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("url", url);
        StatisticUtils.logEventWithParams("home_BBS_headline_more", params);

        WebViewLauncher.open(activity, url, resources.getString(
                        R.string.home_bbs_title),
                2, SECTION_TAG);
    }

    private boolean hasItems(List<HeadlineItem> items) {
        return items != null && items.size() > 0;
    }

    private Subscription subscription;
    public void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private Activity activity;

    private ViewFlipper flipper;

    private LinearLayout rootView;
    /**
     * The flipper is only made invisible and keeps its space, while the enclosing row is removed
     * from layout entirely.
     */
    private void setVisible(boolean visible) {
        if (isReady()) {
            flipper.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnMoreClickListener{
        void onMoreClick();
    }
}
