/*
 * Keeps favorite switches in step with the favorite store, and turns taps on them into favorite or
 * unfavorite actions with analytics, toasts and an optional price-drop reminder. bind() sets a
 * switch from FavoriteManager, logs each tap under the current source's event name and runs a
 * FavoriteCollectAction. That action's success callback flips the switch and, for a newly added
 * car, queues a reminder. The inner subscriber, registered by the constructor, handles result
 * events: for events of this manager's source it shows a toast or the reminder popup, and for
 * every event it moves the matching switch or refreshes them all. switchViews and carIdByHash are
 * shared by bind and the subscriber to find the live switch for a car id even when views are
 * reused.
 */
package com.zaldevan.carapp.business.favorite;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointUtil;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryEntry;
import com.zaldevan.carapp.business.favorite.history.FilterHistoryPlaceholder;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏记录
 */
public class FavoriteBookmarkManager {
    /**
     * car_id的开关view
     */
    private final Map<String, WeakReference<ScaleSwitch>> switchViews = new HashMap<>();
    /**
     * view的hash和car_id映射
     */
    private final Map<Integer, String> carIdByHash = new HashMap<>();
    /**
     * 待弹出降价提醒的车源信息
     */
    private final Map<String, PriceRemindInfo> pendingReminds = new HashMap<>();
    @NonNull
    private Activity activity;
    @NonNull
    private BookmarkSource source;

    /**
     * unregister() passes this same instance to the dispatcher, so the field has to keep the
     * object that the constructor registered.
     */
    private EventSubscriber eventHandler = new EventSubscriber();

    /**
     * Registration happens here and is paired with unregister(), so each instance keeps getting
     * events until its owner calls unregister().
     */
    public FavoriteBookmarkManager(@NonNull Activity activity,
                                   @NonNull BookmarkSource source) {
        this.activity = activity;
        this.source = source;

        // 监听事件
        EventDispatcher.register(eventHandler);
    }

    /**
     * source is read at tap time and when events arrive, so switches already bound use the new
     * source for their next tap, and toasts then follow only events of the new source.
     */
    public void setSource(@NonNull BookmarkSource source) {
        this.source = source;
    }

    /**
     * 绑定收藏开关
     *
     * @param carId      车源id
     * @param switchView 开关组件
     */
    public void bindSwitch(@NonNull final String carId,
                           final float price,
                           @NonNull final ScaleSwitch switchView) {
        // Same as bind with no track info, so the tap log carries no recmd or type keys.
        bind(carId, price, switchView, null);
    }

    /**
     * 绑定收藏开关
     *
     * @param carId      车源id
     * @param switchView 开关组件
     */
    public void bind(@NonNull final String carId, final float price,
                     @NonNull final ScaleSwitch switchView,
                     @Nullable final FavoriteTrackInfo trackInfo) {
        // 设置开关状态
        final FavoriteManager favoriteManager = FavoriteManager.getInstance();
        final boolean wasFavorite = favoriteManager.isFavorite(carId);
        // While FavoriteManager reports the car as pending, the switch keeps whatever it shows;
        // otherwise it is set to the stored state without animation.
        if (!favoriteManager.isPending(carId)) {
            switchView.setChecked(wasFavorite, false);
        }
        // The favorite state is read again on each tap instead of reusing wasFavorite, because it
        // may have changed since binding; it decides the toggle direction, and add_bookmark logs
        // this prior state, so true means the tap is an unfavorite.
        switchView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // 点击时的收藏状态
                final boolean isFavorite = favoriteManager.isFavorite(carId);
                // 记录
                Map<String, String> params = new HashMap<>();
                // carid
                params.put("car_id", carId);
                // 是否收藏
                params.put("add_bookmark", String.valueOf(isFavorite));
                // 是否登陆
                params.put("login",
                        String.valueOf(UserSession.getInstance().isLogin()));
                if (trackInfo != null) {
                    params.put("recmd", trackInfo.getRecommendId());
                    params.put("type", trackInfo.getListType());
                }
                // Uses the source held at tap time, not the one at bind time.
                StatisticUtils.logEventWithParams(source.eventName, params);

                // The action below gets a null login scene, so it falls back to its default scene.
                FavoriteCollectAction.Callback callback = new FavoriteCollectAction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Only a car that was not a favorite before the tap, and so was just
                        // added, gets a pending reminder with the bound price and the foreground
                        // page id; the entry is consumed by the next successful selected event for
                        // this car from this source.
                        if (!isFavorite) {
                            pendingReminds.put(carId, new PriceRemindInfo(price,
                                    PageLifecycleTracker.getInstance()
                                            .getForegroundPageId()));
                        }
                        // Animated flip to the new state: isFavorite false before the tap gives
                        // checked true.
                        switchView.setChecked(!isFavorite, true);
                    }
                };
                // 登陆，收藏/取消收藏动作
                new FavoriteCollectAction(activity, callback, source, carId, null).execute();
            }
        });
        // 检查view是否复用
        int viewHash = switchView.hashCode();
        // Recycled views: each view hash maps to one car id. When a view is rebound to another
        // car, the old car's entry is dropped if it still points to this view, so its events no
        // longer move this view.
        String oldCarId = carIdByHash.get(viewHash);
        if (!TextUtils.equals(carId, oldCarId)) {
            carIdByHash.put(viewHash, carId);
            WeakReference<ScaleSwitch> oldReference = switchViews.get(oldCarId);
            if (oldReference != null && oldReference.get() == switchView) {
                switchViews.remove(oldCarId);
            }
        }
        // A fresh weak reference is stored even for the same car, so the latest view bound to a
        // car wins, and a view that has been garbage-collected simply stops being updated.
        switchViews.put(carId, new WeakReference<>(switchView));
    }

    /**
     * 刷新所有受影响的开关
     */
    private void refreshAll() {
        FavoriteManager favoriteManager = FavoriteManager.getInstance();
        // Every live switch is set to FavoriteManager's current state without animation; cleared
        // references are skipped but left in the map.
        for (Map.Entry<String, WeakReference<ScaleSwitch>> entry : switchViews.entrySet()) {
            String carId = entry.getKey();
            WeakReference<ScaleSwitch> reference = entry.getValue();
            if (reference != null && reference.get() != null) {
                reference.get().setChecked(favoriteManager.isFavorite(carId), false);
            }
        }
    }

    /**
     * 更新指定车源对应的开关状态
     *
     * @param carId   车源id
     * @param checked 是否勾选
     */
    private void updateSwitch(String carId, boolean checked) {
        WeakReference<ScaleSwitch> reference = switchViews.get(carId);
        // No switch bound for this car, or its view is gone: nothing to update.
        if (reference == null || reference.get() == null) {
            return;
        }
        reference.get().setChecked(checked, false);
    }

    /**
     * 弹出降价提醒
     *
     * @param carId     车源id
     * @param remindOrg 降价通知的初始价格信息
     * @return 是否已弹出
     */
    private boolean pushPriceRemind(@NonNull String carId, @NonNull PriceRemindInfo remindOrg) {
        // The price stored at tap time fills both price arguments, and this manager's current
        // source supplies the event name, position and tag.
        PriceAppointInfo appointInfo = new PriceAppointInfo(carId, source.appointEventName,
                source.appointPosition, AppointConstants.AppointType.PRICE_REMIND,
                remindOrg.price, remindOrg.price);
        appointInfo.setDisplayMode(AppointRequest.DisplayMode.DIRECT);
        appointInfo.setSuggestText("  ");
        // remindOrg.code is the page id captured at tap time; the result says whether the popup
        // was shown, and the caller falls back to the success toast on false.
        return PriceAppointUtil.showRemindPopup(appointInfo, remindOrg.code,
                source.sourceTag);
    }

    /**
     * Detaches the handler registered in the constructor; call it once the owner is done with this
     * manager.
     */
    public void unregister() {
        EventDispatcher.unregister(eventHandler);
    }

    /**
     * 事件处理器
     */
    private class EventSubscriber {
        /**
         * Any placeholder event resyncs every bound switch.
         */
        public void onEventMainThread(FilterHistoryPlaceholder event) {
            refreshAll();
        }

        public void onEventMainThread(FilterHistoryEntry event) {
            // 属于自己的callback
            if (event.group == source) {
                // visible selects the success toasts and selected the direction: visible and
                // selected gives the reminder or the collect toast, visible alone gives the
                // uncollect toast, and not visible gives the failure toast for the direction
                // tried.
                if (event.visible) {
                    if (event.selected) {
                        // remove() takes the pending reminder, so it fires at most once; with no
                        // entry a plain success toast is shown.
                        PriceRemindInfo remindOrg = pendingReminds.remove(event.name);
                        if (remindOrg == null) {
                            ToastUtil.showSuccessToast(R.string.collect_success);
                        } else if (!pushPriceRemind(event.name, remindOrg)) {
                            ToastUtil.showSuccessToast(R.string.collect_success);
                        }
                    } else {
                        ToastUtil.showSuccessToast(R.string.uncollect_success);
                    }
                } else {
                    ToastUtil.showFailToast(event.selected ? R.string.collect_fail : R
                            .string.uncollect_fail);
                }
            }

            // 修改自己的开关
            if (!TextUtils.equals(event.name, "clear_all_car_id")
                    && !TextUtils.equals(event.name, "clear_sold_car_id")) {
                // The switch ends checked when selected equals visible: an added car (true, true)
                // and a failed removal (false, false) both give true, and the mixed cases give
                // false.
                updateSwitch(event.name, event.selected && event.visible ||
                        !event.selected && !event.visible);
            } else {
                // The two clear names stand for many cars at once, so every switch is resynced
                // instead.
                refreshAll();
            }
        }
    }

    /**
     * 价格通知
     */
    private static class PriceRemindInfo {
        /**
         * price is the price passed to bind, and code is the foreground page id at tap time.
         */
        public float price;
        public int code;

        public PriceRemindInfo(float price, int code) {
            this.price = price;
            this.code = code;
        }
    }
}
