/*
 * Decides whether and when to open FavoriteGiftDialog on a detail page. onDataLoaded records
 * whether the car is sold and, if shouldShow passes, posts a runnable to the main thread 30
 * seconds later. The runnable opens the dialog and updates the repository's show count and last
 * show time, which shouldShow reads next time. cancel removes a pending show.
 */
package com.zaldevan.carapp.detailpage.favoritegift;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.data.favoritegift.FavoriteGiftRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.util.DateUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

public class FavoriteGiftPrompt {

    /**
     * Once the stored show count reaches 5, shouldShow returns false.
     */
    private static final int MAX_SHOWS = 5;
    /**
     * 30,000 ms, that is, 30 seconds after the data loads.
     */
    private static final int DELAY_MS = 30_000;

    @NonNull
    private Activity activity;
    private String firstHop;
    private String carId;
    private int tabType;
    /**
     * Starts true, so nothing is scheduled until loaded data reports the car as not sold.
     */
    private boolean soldOut = true;
    private DetailPageController detailHost;

    private boolean scheduled = false;

    private FavoriteGiftRepository repository = FavoriteGiftRepository.getInstance();

    /**
     * Kept in a field so the same instance can be removed before it is re-posted and on cancel.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showDialog(activity);
        }
    };


    public FavoriteGiftPrompt(@NonNull Activity activity, String firstHop, String carId, int tabType, DetailPageController detailHost) {
        this.activity = activity;
        this.firstHop = firstHop;
        this.carId = carId;
        this.tabType = tabType;
        this.detailHost = detailHost;
    }

    public void onDataLoaded(@Nullable DetailPageData data) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        if (data.base != null) {
            // Without base data, the previous soldOut value is kept.
            soldOut = data.base.sold;
        }
        // Cleared on each load and set again only if schedule actually posts.
        scheduled = false;
        schedule();
    }

    private void showDialog(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FavoriteGiftDialog dialog = new FavoriteGiftDialog(activity, carId, firstHop);
        new CommonDialog(activity, R.style.animationTransparentDialog, dialog).show();

        repository.setLastShowtime(System.currentTimeMillis());
        // A count of 0 or less becomes 1, otherwise it grows by one; for example 4 becomes 5,
        // which blocks further shows.
        repository.setShowtimes(repository.getShowtimes() <= 0 ? 1 : repository.getShowtimes()+1);

        final Map<String, String> extraEvent = new HashMap<>();
        extraEvent.put("fh", firstHop);
        extraEvent.put("ss", SessionManager.getInstance().getSession());
        StatisticUtils.logEventWithParams("detail_favorite_gift_show", extraEvent);
    }

    private boolean shouldShow () {
        // Needs the discount_favorite session or tab type 7 or 8, a logged-in user, fewer than 5
        // shows, no show yet today, no gift received and a car not sold.
        return (TextUtils.equals(SessionManager.getInstance().getSession(), "discount_favorite")
                || tabType == 7 || tabType == 8)
                && UserSession.getInstance().isLogin()
                && repository.getShowtimes() < MAX_SHOWS
                && !DateUtil.isSameDay(repository.getLastShowtime(), System.currentTimeMillis())
                && !repository.isReceiveGift() && !soldOut;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    private void schedule() {
        if (shouldShow()) {
            // Removing first means repeated loads leave one pending show, and the 30-second delay
            // restarts.
            ThreadUtil.removeFromMainThread(showRunnable);
            ThreadUtil.postToMainThreadDelayed(showRunnable, DELAY_MS);
            scheduled = true;
        }
    }

    public void cancel() {
        // Leaves the scheduled flag unchanged.
        ThreadUtil.removeFromMainThread(showRunnable);
    }
}
