/*
 * Drives the compare toggle switch on each buy-list row and the animated compare entry icon. The
 * constructor wires the entry's click to a statistics event and a route to the comparisons page,
 * and it registers an event handler that stays live until unregister() is called. bindSwitch
 * stores two maps for each row. One holds a weak reference from car id to switch. The other maps
 * the switch's hashCode to a car id. When a CompareEvent arrives, the handler uses both maps to
 * find the switch and resync it, but only if that switch still shows the same car. Clicking a
 * switch hands the add or remove step to CompareLoginAction, which animates the switch only after
 * the repository completes.
 */
package com.zaldevan.carapp.carlistpage.compare;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.event.CompareEmptyItem;
import com.zaldevan.carapp.business.compare.event.CompareEvent;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.GifView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 购买列表页的对比开关和对比入口管理
 */
public class BuyCompareManager {
    /**
     * Page name given to CompareLoginAction, which passes it on to the login dialog when the user
     * is not logged in.
     */
    private static final String COMPARE_SOURCE = "列表页-对比";
    /**
     * Registered in the constructor and removed only by unregister(), so the owner must call
     * unregister() when the page goes away.
     */
    private CompareEventHandler eventHandler = new CompareEventHandler();
    @NonNull
    private Activity activity;
    @NonNull
    private ListRefresher refresher;
    @NonNull
    private Map<String, WeakReference<ScaleSwitch>> scaleSwitchRefs = new ArrayMap<>();
    @NonNull
    private SparseArray<String> switchCarIds = new SparseArray<>();
    @NonNull
    private GifView compareEntry;

    public BuyCompareManager(@NonNull Activity activity, @NonNull View container, @NonNull final ListRefresher refresher) {
        this.activity = activity;
        this.refresher = refresher;

        // The container must hold a GifView with this id, or the cast or the later calls fail.
        compareEntry = (GifView) container.findViewById(R.id.list_compare_entry);
        compareEntry.setOnClickListener(new NoDoubleClickListener() {
            //对比入口，点击打开对比列表
            @Override
            protected void onSingleClick(View v) {
                Map<String, String> parameters = new ArrayMap<>();
                // The current small-image setting is sent along with the entry click.
                parameters.put("is_small_image", String.valueOf(SettingsManager.getInstance().isSmallImagePattern()));
                StatisticUtils.logEventWithParams("buy_compare_entry", parameters);

                // INNER open mode is passed to the router for the comparisons page.
                Router.getInstance().routeString("rrc://user/comparisons", RoutingPolicy.OpenMode.INNER);
            }
        });
        LogUtil.log("BuyCompareManager register event handler");
        // The handler's onEventMainThread methods receive CompareEvent and CompareEmptyItem while
        // it is registered.
        EventDispatcher.register(eventHandler);
    }

    @Nullable
    private ScaleSwitch findSwitch(String carId) {
        // Returns null when the car was never bound or its switch has been collected.
        return scaleSwitchRefs.get(carId) == null ? null : scaleSwitchRefs.get(carId).get();
    }

    //将对比开关与车辆关联
    public void bindSwitch(@NonNull final String carId, @NonNull final ScaleSwitch scaleSwitch, final boolean isSmallImage) {
        final CompareDataRepository repository = CompareDataRepository.getInstance();

        //是否对比过这款车辆，是不是对比列表中
        final boolean isCompared = repository.isCompared(carId);

        LogUtil.log("Buy page configure compare " + carId + " " + isCompared);

        // set without animation
        if (!repository.isPending(carId)) {
            // While the repository has a pending change for this car, the switch keeps its current
            // look; the later CompareEvent sets the final state.
            scaleSwitch.setChecked(isCompared, false);
        }

        scaleSwitchRefs.put(carId, new WeakReference<>(scaleSwitch));

        //记录开关对应的车辆，用于判断开关是否已被复用
        switchCarIds.put(scaleSwitch.hashCode(), carId);

        //当前页点击对比按钮
        scaleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compare state is read again at click time, not taken from bind time, so a list
                // that has not been rebound since a change still toggles the right way.
                final boolean willBeCompare = !repository.isCompared(carId);
                Map<String, String> parameters = new ArrayMap<>();
                parameters.put("car_id", carId);
                parameters.put("add_compare", String.valueOf(willBeCompare));
                parameters.put("image_mode", isSmallImage ? "small" : "large");
                StatisticUtils.logEventWithParams("buy_compare_modify", parameters);

                // Called only when the repository reports the add or remove as done. It animates
                // the switch to the expected state; the CompareEvent that follows resyncs it
                // without animation.
                CompareLoginAction.CompareCallback callback = new CompareLoginAction.CompareCallback() {
                    @Override
                    public void onComplete() {
                        // Set animation to be true
                        scaleSwitch.setChecked(willBeCompare, true);
                    }
                };
                //用户登录后再进行对比
                new CompareLoginAction(activity, callback, CompareDataRepository.CompareSource.CAR_LIST,
                        carId, COMPARE_SOURCE).execute();
            }
        });
    }

    /**
     * Must be paired with the constructor; otherwise the handler and its references to this
     * manager stay registered.
     */
    public void unregister() {
        LogUtil.log("BuyCompareManager unregister event handler");
        EventDispatcher.unregister(eventHandler);
    }

    //A compare car list refresher
    public interface ListRefresher {
        void refreshList();
    }

    /**
     * This handler listens to Compare Data Change event, in order to
     * 1. refresh all compare switchers
     */
    public class CompareEventHandler {

        //Play the entry animation, show the result hint and refresh the matching switch
        public void onEventMainThread(CompareEvent event) {
            // The entry icon animates only for successful additions started from the car list.
            if (event.success && event.addition && event.type == CompareDataRepository.CompareSource.CAR_LIST) {
                compareEntry.play();
            }
            // Result toasts appear only for car-list events. Events from other sources skip the
            // toasts but still resync the matching switch below.
            if (event.type == CompareDataRepository.CompareSource.CAR_LIST) {
                if (event.success) {
                    ToastUtil.showSuccessToast(event.addition ? R.string.add_compare_success_hint : R.string.remove_compare_success_hint);
                } else {
                    ToastUtil.showFailToast(event.addition ? R.string.add_compare_fail_hint : R.string.remove_compare_fail_hint);
                }
            }

            LogUtil.log("Buy page receive SingleCompareCarChangeEvent, refresh list:" + event.carId + " " + event.addition);

            final ScaleSwitch one = findSwitch(event.carId);

            // Refresh is helpful, because switch's hashCode is dynamically related to its view holder,
            // so later check for hashCode will tell if view holder has been changed
            if (one != null && TextUtils.equals(switchCarIds.get(one.hashCode()), event.carId)) {
                // The state comes from the repository, not from event.addition, so a failed event
                // also returns the switch to the stored state.
                one.setChecked(CompareDataRepository.getInstance().isCompared(event.carId), false);
            }
        }

        public void onEventMainThread(CompareEmptyItem event) {
            LogUtil.log("Buy page receive CompareCarsChangeEvent, refresh list");
            // An empty-compare event rebuilds the whole list through the owner's refresher instead
            // of touching single switches.
            refresher.refreshList();
        }
    }
}
