/*
 * Ties the favorite button on a detail page to the car currently bound. bindData stores the car,
 * resets the call tip and installs a click listener that logs a statistic and runs a
 * FavoriteCollectAction for that car. Results come back as events to the inner handler, which is
 * registered with EventDispatcher in the constructor. The handler ignores other cars, shows the
 * tip, a toast or the price-appoint popup, and re-reads the favorite state from FavoriteManager.
 * The constructor looks views up by id, so the activity's layout must already be set;
 * unregisterEvents stops event delivery.
 */
package com.zaldevan.carapp.detailpage.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointUtil;
import com.zaldevan.carapp.business.favorite.FavoriteCollectAction;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryEntry;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryPlaceholder;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

public class FavoriteController {
    @NonNull
    private DetailPageController host;
    @Nullable
    private DetailPageData detailData;
    private BaseActivity activity;
    /**
     * Empty means no car is bound; the event handlers compare incoming events against this value.
     */
    private String carId = "";
    private View favoriteView;
    private ScaleSwitch favoriteSwitch;
    private TextView favoriteDescView;
    private TextView callTipView;
    /**
     * Limits the call tip to one showing per bound car; bindData clears it.
     */
    private boolean popupShown;
    /**
     * Passed to PriceAppointUtil.showRemindPopup; it is set only in the constructor.
     */
    private String source;
    /**
     * The same instance must be given to register and unregister, so it is created once with the
     * controller.
     */
    private FavoriteEventHandler eventHandler = new FavoriteEventHandler();

    public FavoriteController(@NonNull BaseActivity activity, @NonNull DetailPageController hostController) {
        this.activity = activity;
        host = hostController;
        source = "collect";
        bindViews();
        EventDispatcher.register(eventHandler);
    }

    private void bindViews() {
        favoriteView = activity.findViewById(R.id.detail_fav);
        favoriteSwitch = (ScaleSwitch) activity.findViewById(R.id.detail_fav_img);
        favoriteDescView = (TextView) activity.findViewById(R.id.detail_fav_desc);
        callTipView = (TextView) activity.findViewById(R.id.fav_call_tip);
    }

    public void bindData(@NonNull final DetailPageData data) {
        // For missing data the listener is removed so clicks do nothing, and carId is emptied so
        // the placeholder handler stops refreshing.
        if (data == null || TextUtils.isEmpty(data.car_id)) {
            // 空数据特殊处理
            favoriteView.setOnClickListener(null);
            detailData = null;
            carId = "";
            return;
        }

        detailData = data;
        carId = data.car_id;

        // Stops any running tip animation and hides the tip, so a newly bound car can show it
        // once.
        callTipView.clearAnimation();
        callTipView.setVisibility(View.INVISIBLE);
        popupShown = false;

        favoriteView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The state is read at click time, not bind time, so add_bookmark and the switch
                // flip follow the state before this toggle: favorited true logs "0" and success
                // unchecks the switch.
                final boolean favorited = FavoriteManager.getInstance().isFavorite(data.car_id);
                Map<String, String> extraEvent = new HashMap<>();
                extraEvent.put("fh", data.first_hop);
                extraEvent.put("car_id", data.car_id);
                extraEvent.put("add_bookmark", favorited ? "0" : "1");
                extraEvent.put("is_login", UserSession.getInstance().isLogin() ? "1" : "0");
                StatisticUtils.logEventWithParams("detailpage_bookmark", extraEvent);
                FavoriteCollectAction.Callback collectCallback = new FavoriteCollectAction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Animated flip to the opposite of the state seen at click time; the final
                        // state is set again by the event handler's refresh.
                        favoriteSwitch.setChecked(!favorited, true);
                    }
                };
                FavoriteCollectAction collect = new FavoriteCollectAction(activity, collectCallback,
                        BookmarkSource.DETAIL_PAGE, data.car_id, LoginContract.LoginInfo.LoginSource.DETAIL_PAGE_FAV);
                collect.execute();
            }
        });

        // 更新收藏状态
        refreshFavoriteState();
    }

    /**
     * Takes the state from FavoriteManager rather than from the switch, and sets it without
     * animation.
     */
    private void refreshFavoriteState() {
        boolean favored = FavoriteManager.getInstance().isFavorite(carId);
        favoriteSwitch.setChecked(favored, false);
        favoriteDescView.setText(favored ? R.string.detail_collected : R.string.detail_uncollected);
    }

    private void showCallTip(@Nullable String text) {
        // Needs non-empty text and no earlier tip for this car; the animation starts before the
        // text and visibility change.
        if (!popupShown && !TextUtils.isEmpty(text)) {
            popupShown = true;
            StatisticUtils.logEvent("show_detail_page_collect_popup");
            callTipView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.detail_page_fav_call_tip_show));
            callTipView.setText(text);
            callTipView.setVisibility(View.VISIBLE);
        }
    }

    private void showAppointPrompt() {
        // Runs from an event callback, so it returns if the activity is finishing or no valid data
        // is bound.
        if (activity == null || activity.isFinishing() || detailData == null) {
            return;
        }
        PriceAppointInfo info = PriceAppointUtil.createInfo(detailData,
                "\u8be6\u60c5\u9875-Android-\u964d\u4ef7\u901a\u77e5-4", "detailpage_appoint_pos_4");
        info.setDisplayMode(AppointRequest.DisplayMode.DIRECT);
        // host.lock() runs only when showRemindPopup returns true.
        if (PriceAppointUtil.showRemindPopup(info, PageLifecycleTracker.getInstance().getForegroundPageId(), source)) {
            host.lock();
        }
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void unregisterEvents() {
        EventDispatcher.unregister(eventHandler);
    }

    /**
     * Inner class, so its handlers read the controller's current carId rather than a copy.
     */
    private class FavoriteEventHandler {
        public void onEventMainThread(FilterHistoryPlaceholder placeholder) {
            FavoriteManager fm = FavoriteManager.getInstance();
            // Skips the refresh while FavoriteManager reports an operation pending for this car,
            // so the switch is not reset in the middle of it.
            if (!TextUtils.isEmpty(carId) && !fm.isPending(carId)) {
                refreshFavoriteState();
            }
        }

        public void onEventMainThread(FilterHistoryEntry entry) {
            // 只处理当前车辆的收藏操作
            if (!TextUtils.equals(entry.name, carId)) {
                return;
            }

            // Only entries from the detail page bring a tip, toast or popup; entries from other
            // sources still refresh the state below.
            if (entry.group == BookmarkSource.DETAIL_PAGE) {
                if (entry.visible) {
                    if (entry.selected) {
                        showCallTip(entry.label);
                        // 车辆收藏成功,疑似降价检查
                        showAppointPrompt();
                    } else {
                        ToastUtil.showSuccessToast(R.string.uncollect_success);
                    }
                } else {
                    // Failure path: selected true means adding the favorite failed, false means
                    // removing it failed.
                    ToastUtil.showFailToast(entry.selected ? R.string.collect_fail : R.string.uncollect_fail);
                }
            }
            // 在这里刷新状态
            refreshFavoriteState();
        }
    }
}
