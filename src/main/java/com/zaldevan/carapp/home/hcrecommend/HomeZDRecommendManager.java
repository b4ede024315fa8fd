/*
 * Drives the home screen's recommended-cars panel. It binds views from the given layout and asks
 * the repository for a switch response. The onSwitchResult callback then either hides the panel,
 * or stores the parsed countdown and show times, rebuilds the page titles, keeps up to four cars
 * and sets the countdown tip and style. The list is refreshed only after the response has arrived
 * and the bottom line has been seen inside the scroll container's viewport, so the visibility
 * checks and the callback may come in either order. Panel taps, item taps and a settled horizontal
 * drag all open the recommend activity through one double-click guard. A nested receiver turns
 * alarm and system time broadcasts into bus events.
 */
package com.zaldevan.carapp.home.hcrecommend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendRepository;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.ObservableScrollView;
import com.zaldevan.carapp.view.countdown.countdownview.CountdownConfig;
import com.zaldevan.carapp.view.countdown.countdownview.CountdownView;
import com.zaldevan.carapp.zdrecommend.NoDoubleClickHelper;
import com.zaldevan.carapp.zdrecommend.RecommendTimeHelper;
import com.zaldevan.carapp.zdrecommend.adapter.RecommendAdapter;
import com.zaldevan.carapp.zdrecommend.model.CarListRefreshEvent;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.zdrecommend.model.FilterResetEvent;
import com.zaldevan.carapp.zdrecommend.model.SearchStartEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class HomeZDRecommendManager implements ZDRecommendRepository.RecommendCallback {
    /**
     * Public action string that the nested receiver maps to a FilterResetEvent.
     */
    public static final String ACTION_GET_RECOMMEND_CARS
            = "com.zaldevan.carapp.action_get_recommend_cars";
    /**
     * Public action string that the nested receiver maps to a SearchStartEvent.
     */
    public static final String ACTION_REFRESH_HOME_COUNT_DOWN
            = "com.zaldevan.carapp.action_refresh_home_count_down";
    private static final boolean FLAG_ON = true;
    private static final boolean FLAG_OFF = false;
    private static final boolean FLAG_ENABLED = true;
    private static final boolean FLAG_DISABLED = false;
    /**
     * Its scroll offsets and size give the viewport that checkVisibleOnScreen tests against the
     * bottom line's rectangle.
     */
    ObservableScrollView scrollContainer;
    private Activity activity;
    private LinearLayout rootLayout;
    private TextView tipView;
    private CountdownView countdownView;
    private RecyclerView recyclerView;
    private View bottomLine;
    private RecommendAdapter adapter;
    /**
     * Handed to the adapter's constructor, then only cleared and refilled, never reassigned.
     */
    private List<ZDRecommendItem> recommendCars = new ArrayList<>();
    /**
     * Set true when a request starts and set false by every outcome of onSwitchResult; fetchIfIdle
     * and updateCountDown read it.
     */
    private boolean loading;
    /**
     * Changed only through setPaused; while it is true, checkVisibility does nothing.
     */
    private boolean paused = false;
    /**
     * Latches to true through markVisible; nothing here sets it back to false.
     */
    private boolean visible;
    @NonNull
    private final NoDoubleClickHelper clickGuard = new NoDoubleClickHelper();
    /**
     * Sent to the recommend activity as the "key_page_titles" extra, and rebuilt on each accepted
     * response.
     */
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Holds the latest request, so cancelRequest can unsubscribe from it.
     */
    private Subscription subscription;
    /**
     * Overwritten by each onScrolled call, so it reflects only the most recent scroll step.
     */
    private boolean scrolledPastThreshold;

    /**
     * The given view must contain every id looked up below. No data is requested here;
     * fetchRecommend or fetchIfIdle has to be called for the panel to fill.
     */
    public HomeZDRecommendManager(Activity activity, View homeRecommendView) {
        this.activity = activity;

        scrollContainer = (ObservableScrollView) homeRecommendView.findViewById(R.id.scroll_container);

        rootLayout = (LinearLayout) homeRecommendView.findViewById(R.id.home_recommend_root);
        tipView = (TextView) homeRecommendView.findViewById(R.id.hc_recommend_tip);
        countdownView = (CountdownView) homeRecommendView.findViewById(R.id.hc_recommend_countdown);

        // When the countdown reaches zero, only the styling switches to the non-countdown look;
        // the tip text keeps its countdown wording until setCountDownStyle runs again.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                LogUtil.logValue("WBAgent", "HomeZDRecommend downtime2Zero Begin fetch zd recommend info");
                applyCountDownStyle(false);
            }
        });

        // The click statistic is logged only when the guard actually let the activity open.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openRecommendActivity()) {
                    Map<String, String> param = new HashMap<>();
                    param.put("search_city", ZDRecommendRepository.getSelectedCities());
                    StatisticUtils.logEventWithParams("home_middle_goodcar_recommend_item_click", param);
                }
            }
        });

        recyclerView = (RecyclerView) homeRecommendView.findViewById(R.id.recycler_view);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do not consume touches; the list handles them normally
                return false;
            }
        });

        recyclerView.setHasFixedSize(true);
        // Keeps this horizontal list from taking part in nested scrolling with the outer scroll
        // container.
        recyclerView.setNestedScrollingEnabled(false);
        bottomLine = homeRecommendView.findViewById(R.id.recycle_bottom_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(this.activity, recommendCars, this);
        // Item taps use the same open-and-log path as panel taps.
        adapter.setListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (openRecommendActivity()) {
                    Map<String, String> param = new HashMap<>();
                    param.put("search_city", ZDRecommendRepository.getSelectedCities());
                    StatisticUtils.logEventWithParams("home_middle_goodcar_recommend_item_click", param);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle state. Example: a drag whose last step had dx 25 leaves the
                // flag true, so on settling the activity opens and the left-scroll event is
                // logged; if the last step had dx 3, nothing happens.
                if (scrolledPastThreshold && (newState == 0 && openRecommendActivity())) {
                    Map<String, String> param = new HashMap<>();
                    param.put("search_city", ZDRecommendRepository.getSelectedCities());
                    StatisticUtils.logEventWithParams("home_middle_goodcar_recommend_left_scroll", param);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dx means the content moved toward later items, which is a leftward
                // drag.
                scrolledPastThreshold = dx > 10;
            }


        });

        LogUtil.log("isRecycleVisibl setadapter");
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns whether the activity was started; callers log their statistic only on true.
     */
    private boolean openRecommendActivity() {
        if (!clickGuard.isClickAllowed()) {
            return false;
        }
        Intent intent = new Intent(activity, ZDRecommendActivity.class);
        intent.putStringArrayListExtra("key_page_titles", pageTitles);
        activity.startActivity(intent);
        return true;
    }

    private boolean hasActivity() {
        return activity != null;
    }

    /**
     * Starts a request whether or not one is already pending; the repository reports back to
     * onSwitchResult because this object is the callback.
     */
    public void fetchRecommend() {
        loading = true;
        if (hasActivity()) {
            subscription = ZDRecommendRepository.getInstance().fetchRecommendSwitch(this);
        }
    }

    /**
     * Keeps at most four cars: six fetched become the first four, three stay three. It then clears
     * loading and tries a refresh, which notifies the adapter only when the panel is visible and a
     * response has arrived.
     */
    private void setRecommendCars(List<ZDRecommendItem> fetchedCars) {
        recommendCars.clear();
        if (fetchedCars.size() > 4) {
            recommendCars.addAll(fetchedCars.subList(0, 4));
        } else {
            recommendCars.addAll(fetchedCars);
        }
        LogUtil.log("isRecycleVisible after loaddata");
        loading = false;
        refreshListIfReady();
    }

    @UiThread
    public void showCountDown() {

        // Always uses the countdown tip and restarts the timer from the remaining time, without
        // checking whether the countdown window is still open.
        long curTime = RecommendTimeHelper.getServerTime(false);
        tipView.setText(String.format(
                (String) CarApp.getInstance().getText(R.string.home_zd_recommend_tip_count_down),
                RecommendTimeHelper.getShowAmPm() + RecommendTimeHelper.getShowTimeMinute()));
        applyCountDownStyle(true);
        long remainingCountDown = RecommendTimeHelper.getRemainingCountDown(curTime);
        countdownView.stop();
        countdownView.start(remainingCountDown);
    }

    @UiThread
    public void setCountDownStyle(boolean countDownIsEarlier) {
        LogUtil.log("count_down_view countsetCountDownStyle " + countDownIsEarlier);
        long curTime = RecommendTimeHelper.getServerTime(countDownIsEarlier);
        if (!RecommendTimeHelper.isInCountDown(curTime)) {
            LogUtil.log("count_down_view countsetCountDownStyle ing");
            tipView.setText(String.format(
                    (String) CarApp.getInstance().getText(R.string.home_zd_recommend_tip_buying),
                    RecommendTimeHelper.getShowAmPm() + RecommendTimeHelper.getShowTimeMinute()));
            applyCountDownStyle(false);
            // In the non-countdown state the view is zeroed, stopped and reset, in that order.
            countdownView.updateShow(0);
            countdownView.stop();
            countdownView.reset();
        } else {
            LogUtil.log("count_down_view countsetCountDownStyle showdowntime");
            tipView.setText(String.format(
                    (String) CarApp.getInstance().getText(R.string.home_zd_recommend_tip_count_down),
                    RecommendTimeHelper.getShowAmPm() + RecommendTimeHelper.getShowTimeMinute()));
            applyCountDownStyle(true);
            long remainingCountDown = RecommendTimeHelper.getRemainingCountDown(curTime);
            // Stopping first means start begins a fresh countdown rather than running beside the
            // old one.
            countdownView.stop();
            countdownView.start(remainingCountDown);
        }
    }

    /**
     * Builds a fresh config on every call. The background and span colours switch together on the
     * flag, and only seconds and milliseconds are shown.
     */
    public void applyCountDownStyle(boolean showCountDown) {
        CountdownConfig.CountdownBuilder builder = new CountdownConfig.CountdownBuilder();
        CountdownConfig.SpanConfig spanConfig = new CountdownConfig.SpanConfig();
        spanConfig.
                setSpanColor(showCountDown ? 0x99000000 : 0xffffa14d)
                .setSpanBold(false)
                .setSpanItalic(true)
                .setSpanOffset(0)
                .setSpanLetterSpacing(4.0F);
        builder
                .setBackgroundColor(showCountDown ? 0x99000000 : 0xffffa14d)
                .setTextSize(14)
                .setSpanConfig(spanConfig)
                .setShowMinute(false)
                .setShowSecond(true)
                .setShowMillisecond(true)
                .setSuffixGone(true)
                .setConvertDaysToHours(false);
        countdownView.applyConfig(builder.build());
    }

    /**
     * Does nothing once visible or while paused. When the viewport test succeeds,
     * refreshListIfReady runs inside it as well as here, so the adapter can be notified twice.
     */
    public synchronized void checkVisibility() {
        if (!paused && !visible) {
            checkVisibleOnScreen();
            refreshListIfReady();
        }
    }

    /**
     * 当准备好时刷新列表
     */
    public synchronized boolean refreshListIfReady() {
        // Both conditions are needed. The list is then notified and scrolled back to its first
        // item with no offset, and the same condition is returned.
        if (visible && responseReceived) {
            LogUtil.log("isRecycleVisibl checkNotifyChanged");
            adapter.notifyDataSetChanged();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        return visible && responseReceived;
    }

    /**
     * Gives the same answer as refreshListIfReady, but only logs and does not notify the list.
     */
    public boolean isReadyToShow() {
        LogUtil.log("isRecycleVisibl " + (visible && responseReceived));
        return visible && responseReceived;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }


    public boolean isVisible() {
        return visible;
    }

    public void markVisible() {
        visible = true;
    }

    public boolean isLoading() {
        return loading;

    }

    /**
     * The viewport is built in the container's content coordinates from its scroll offsets and
     * size. The hit rect is relative to the bottom line's parent. Example: scrollY 800 and height
     * 1000 give a y range of 800 to 1800, so a line with its top at 1750 intersects. Returns true
     * if the panel was already visible or has just become visible.
     */
    public boolean checkVisibleOnScreen() {
        if (!visible) {
            Rect viewRect = new Rect();
            bottomLine.getHitRect(viewRect);
            Rect scrollViewRect = new Rect(scrollContainer.getScrollX(), scrollContainer
                    .getScrollY(), scrollContainer.getScrollX() + scrollContainer.getWidth(),
                    scrollContainer.getScrollY() + scrollContainer.getHeight());
            if (Rect.intersects(scrollViewRect, viewRect)) {
                markVisible();
                refreshListIfReady();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the display size in pixels from the context's display metrics.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new Point(width, height);
    }

    /**
     * 未在加载时刷新倒计时显示
     */
    public void updateCountDown() {
        // Skipped while a request is pending, because onSwitchResult sets the style itself on its
        // success paths.
        if (loading) {
            return;
        }
        setCountDownStyle(false);
    }

    /*
     * 当前没有请求在进行时才发起请求
     */
    public synchronized void fetchIfIdle() {

        if (loading) {
            return;
        }

        loading = true;
        if (hasActivity()) {
            subscription = ZDRecommendRepository.getInstance().fetchRecommendSwitch(this);
        }
    }

    public void onShow() {

    }

    public void stopCountDown() {
        if (countdownView != null) {
            countdownView.stop();
        }
    }

    public void releaseClickGuard() {
        if (clickGuard != null) {
            clickGuard.reset();
        }
    }

    public void cancelRequest() {
        // The reference is cleared only when it was still subscribed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Set at the start of every callback, even for null or hidden responses, and never reset.
     */
    private boolean responseReceived;

    @Override
    public void onSwitchResult(ZDRecommendRepository.ZDRecommendSwitchResponse zdRecommendSwitchResponse) {
        responseReceived = true;

        if (zdRecommendSwitchResponse == null) {
            loading = false;
            rootLayout.setVisibility(View.GONE);
            RecommendTimeHelper.saveServerDelta(0);
            return;
        } else if (!zdRecommendSwitchResponse.show_recommend) {
            loading = false;
            rootLayout.setVisibility(View.GONE);
            return;
        }

        try {
            // True means the times were rejected; parseAndStoreTimes has already hidden the panel.
            boolean error = parseAndStoreTimes(zdRecommendSwitchResponse);
            if (error) {
                loading = false;
                return;
            }

            // Both alarms are reset only after the new times have been saved.
            RecommendTimeHelper.resetRecommendAlarm();
            RecommendTimeHelper.resetCountDownAlarm();

            rootLayout.setVisibility(View.VISIBLE);
            // Rebuilt as one fixed first title followed by up to seven history titles, so there
            // are at most eight.
            pageTitles.clear();
            pageTitles.add("今日推荐");

            List<String> historyTitles = zdRecommendSwitchResponse.history_show_recommend;
            if (!CollectionUtils.isEmpty(historyTitles)) {
                addHistoryTitles(historyTitles);
            }

            List<ZDRecommendItem> fetchedCars = zdRecommendSwitchResponse.docs;
            // With no cars, the list is emptied, its minimum height is set to zero, and the
            // non-countdown style check runs.
            if (CollectionUtils.isEmpty(fetchedCars)) {
                loading = false;
                setCountDownStyle(false);
                recommendCars.clear();
                adapter.notifyDataSetChanged();
                recyclerView.setMinimumHeight(0);
                EventDispatcher.post(new CarListRefreshEvent());
                return;
            }

            setRecommendCars(fetchedCars);
            // Unlike the empty branch, this passes true through to getServerTime.
            setCountDownStyle(true);
            EventDispatcher.post(new CarListRefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            hideRecommend();//如果有异常，一律不显示今日推荐区域。
        }
    }

    /**
     * Returns true when the response is rejected. Both strings must be non-empty and match
     * "yyyy-MM-dd HH:mm:ss" in the default time zone; a ParseException reaches the catch in
     * onSwitchResult. Times are also rejected when either is negative or the countdown start is
     * later than the show time, for example a start at 10:00 with a show time of 09:00 on the same
     * day.
     */
    private boolean parseAndStoreTimes(@NonNull ZDRecommendRepository.ZDRecommendSwitchResponse response) throws ParseException {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat modifyShowAmPm = new SimpleDateFormat("h:mm");
        String countDownStartTimeString = response.count_down_time;
        String showRecommendTimeString = response.show_recommend_time;
        if (TextUtils.isEmpty(countDownStartTimeString) || TextUtils.isEmpty(showRecommendTimeString)) {
            hideRecommend();
            return true;
        }
        long countDownStartTime = dateFormat.parse(countDownStartTimeString).getTime();
        long showRecommendTime = dateFormat.parse(showRecommendTimeString).getTime();

        if (countDownStartTime < 0 || showRecommendTime < 0 || countDownStartTime > showRecommendTime) {
            hideRecommend();
            return true;
        }

        //首页显示几点几分的时候判断一下上下午
        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field from 0 to 11, and AM_PM is 0 before noon. Example: a show time
        // of 14:30 gives showHour 2, "h:mm" gives "2:30", and AM_PM is 1, so the second label is
        // stored.
        calendar.setTimeInMillis(showRecommendTime);
        int showHour = calendar.get(Calendar.HOUR);

        String showTimeMinute = modifyShowAmPm.format(new Date(showRecommendTime));
        int amPm = calendar.get(Calendar.AM_PM);

        RecommendTimeHelper.saveCountDownTime(countDownStartTime);
        RecommendTimeHelper.saveShowRecommendTime(showRecommendTime);
        RecommendTimeHelper.saveShowHour(showHour);
        RecommendTimeHelper.saveShowTimeMinute(showTimeMinute);
        RecommendTimeHelper.saveShowAmPm(amPm == 0 ? "早" : "晚");
        return false;
    }

    @Override
    public void onRecommendResult(String url, ZDRecommendRepository.ZDRecommendResponse zdRecommendResponse) {
    }


    /**
     * Hides the panel and zeroes, stops and resets the countdown, in the same order as
     * setCountDownStyle.
     */
    private void hideRecommend() {
        rootLayout.setVisibility(View.GONE);
        countdownView.updateShow(0);
        countdownView.stop();
        countdownView.reset();
    }

    private void addHistoryTitles(List<String> titles) {
        // The cap uses a subList view, so the caller's list is not changed. Ten titles mean only
        // the first seven are appended.
        if (titles.size() > 7) {
            titles = titles.subList(0, 7);
        }
        pageTitles.addAll(titles);
    }

    /**
     * Touches no manager instance; it only logs and posts events for subscribers elsewhere to
     * handle.
     */
    public static class AlarmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_GET_RECOMMEND_CARS.equals(intent.getAction())) {
                LogUtil.log("拉取今日推荐数据");
                EventDispatcher.post(new FilterResetEvent());
            } else if (intent != null && ACTION_REFRESH_HOME_COUNT_DOWN.equals(intent.getAction())) {
                LogUtil.log("count_down_view ACTION_REFRESH_HOME_COUNT_DOWN");
                EventDispatcher.post(new SearchStartEvent());
            } else if (intent != null && (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
                    || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                // A time, time zone or date change posts both a filter reset and a city change
                // event.
                LogUtil.log("change_system_time ");

                EventDispatcher.post(new FilterResetEvent());
                EventDispatcher.post(new CityChangedEvent());
            }

        }
    }
    
}
