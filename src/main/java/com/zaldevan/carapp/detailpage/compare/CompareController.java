/*
 * Keeps the detail page's compare controls in step with the shared CompareDataRepository. The
 * constructor wires the compare entry, which logs and routes to the comparisons page with this car
 * preselected. It also wires the floating button, which toggles comparison through a
 * CompareLoginAction, and registers an event subscriber. bind sets the switch and float button for
 * the bound car and wires the switch the same way. unbind drops the switch, and unregister removes
 * the subscriber. CompareEvent and CompareEmptyItem events update toasts, the entry animation, the
 * switch and the float button for the bound car.
 */
package com.zaldevan.carapp.detailpage.compare;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.event.CompareEmptyItem;
import com.zaldevan.carapp.business.compare.event.CompareEvent;
import com.zaldevan.carapp.carlistpage.compare.CompareLoginAction;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.FlipImageView;
import com.zaldevan.carapp.view.WheelSwitch;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.GifView;

import java.util.Map;

public class CompareController {
    /**
     * 页面名称
     */
    private static final String PAGE_NAME = "详情页-对比";
    /**
     * 需要注册到Eventbus上的类
     */
    private CompareEventSubscriber compareListener = new CompareEventSubscriber();
    /**
     * 比较入口
     */
    @NonNull
    private GifView compareEntry;
    /**
     * 对比开关
     */
    @Nullable
    private WheelSwitch compareSwitch;
    /**
     * 当前车辆的车辆id
     */
    private String carId;
    /**
     * 浮动(固定)开关
     */
    @NonNull
    private FlipImageView floatButton;

    @NonNull
    private Activity activity;

    public CompareController(@NonNull Activity activity) {
        this.activity = activity;
        compareEntry = (GifView) activity.findViewById(R.id.detail_page_compare_entry);
        compareEntry.setOnClickListener(new NoDoubleClickListener() {
            // carId is read at click time, so it reflects the last successful bind and is null
            // before one.
            @Override
            protected void onSingleClick(View v) {
                Map<String, String> params = new ArrayMap<>();
                params.put("car_id", carId);
                StatisticUtils.logEventWithParams("detail_page_compare_entry",
                        params);
                CustomURI uri = new CustomURI("rrc://user/comparisons")
                        .addQueryParam("pre_selected_car_id", carId);
                Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
            }
        });

        floatButton = (FlipImageView) activity.findViewById(R.id.compare_float_btn);
        floatButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                CompareDataRepository repository = CompareDataRepository.getInstance();
                // isAdd is worked out only for statistics; the login action performs the change
                // itself.
                boolean isAdd = !repository.isCompared(carId);
                Map<String, String> params = new ArrayMap<>();
                params.put("car_id", carId);
                params.put("add_compare", String.valueOf(isAdd));
                StatisticUtils.logEventWithParams("detail_page_float_compare_modify", params);
                CompareLoginAction.CompareCallback callback = new CompareLoginAction
                        .CompareCallback() {
                    @Override
                    public void onComplete() {
                        // The float button is flipped only after the action reports completion.
                        if (floatButton != null) {
                            floatButton.flip();
                        }
                    }
                };
                CompareLoginAction action = new CompareLoginAction(CompareController.this.activity,
                        callback,
                        CompareDataRepository.CompareSource.DETAIL_PAGE, carId, PAGE_NAME);
                action.execute();
            }
        });
        // Registration happens once per instance in the constructor, and only unregister removes
        // it.
        EventDispatcher.register(compareListener);
    }

    public void bind(@NonNull View root, @Nullable DetailPageData data) {
        // The switch and split line come from the root passed in, while the entry and float button
        // were found on the activity.
        this.compareSwitch = (WheelSwitch) root.findViewById(R.id.detail_page_compare);
        final View splitLine = root.findViewById(R.id.detail_page_compare_split_line);

        boolean visible = data != null && data.checkModelDataVaild() && !data.base.sold;
        // Missing or invalid data, or a sold car, hides all three views with INVISIBLE, keeping
        // their space, and leaves carId unchanged.
        if (!visible) {
            compareSwitch.setVisibility(View.INVISIBLE);
            splitLine.setVisibility(View.INVISIBLE);
            floatButton.setVisibility(View.INVISIBLE);
            return;
        } else {
            floatButton.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            compareSwitch.setVisibility(View.VISIBLE);
        }

        final String carId = data.car_id;
        this.carId = carId;
        final CompareDataRepository repository = CompareDataRepository.getInstance();
        boolean selected = repository.isCompared(carId);
        LogUtil.log("Detailpage configure compare " + carId + " " + selected);
        // The switch state is the inverse of being compared, while a flipped float button means
        // compared. A compared car gives setState(false) and setFlipped(true).
        this.compareSwitch.setState(!selected);
        this.floatButton.setFlipped(selected);
        this.compareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After unbind the switch field is null, so clicks on it are ignored.
                if (CompareController.this.compareSwitch == null) {
                    return;
                }
                boolean isAdd = !repository.isCompared(carId);
                Map<String, String> params = new ArrayMap<>();
                params.put("car_id", carId);
                params.put("add_compare", String.valueOf(isAdd));
                // This second put replaces the car_id value just stored. The two differ only if
                // bind has since run for another car.
                params.put("car_id", CompareController.this.carId);
                StatisticUtils.logEventWithParams("detail_page_compare_modify", params);
                CompareLoginAction.CompareCallback callback = new CompareLoginAction
                        .CompareCallback() {
                    @Override
                    public void onComplete() {
                        if (CompareController.this.compareSwitch != null) {
                            // The switch is toggled only once the action completes.
                            compareSwitch.toggle();
                        }
                    }
                };
                CompareLoginAction action = new CompareLoginAction(CompareController.this.activity,
                        callback,
                        CompareDataRepository.CompareSource.DETAIL_PAGE,
                        CompareController.this.carId, PAGE_NAME);
                action.execute();
            }
        });
    }

    public void unbind() {
        compareSwitch = null;
    }

    public void unregister() {
        EventDispatcher.unregister(compareListener);
    }

    /**
     * 注册到Eventbus上的类
     */
    private class CompareEventSubscriber {
        /**
         * 比较事件
         */
        public void onEventMainThread(CompareEvent event) {
            // 根据carid判断，当前是否为本车辆
            // 接收到之后，需要修改对应模块的显示
            if (!TextUtils.equals(event.carId, carId)) {
                // Events for any car other than the bound one are ignored.
                return;
            }

            // 动画状态判断
            if (event.success && event.addition && event.type == CompareDataRepository
                    .CompareSource.DETAIL_PAGE) {
                // The entry animation plays only for a successful addition from the detail page.
                compareEntry.play();
            }

            // Toasts are shown only for detail page sources; events from other sources still
            // update the views below.
            if (event.type == CompareDataRepository.CompareSource.DETAIL_PAGE) {
                if (event.success) {
                    int resId;
                    if (event.addition) {
                        resId = R.string.add_compare_success_hint;
                    } else {
                        resId = R.string.remove_compare_success_hint;
                    }
                    // 添加或者是删除成功
                    ToastUtil.showSuccessToast(resId);
                } else {
                    int resId;
                    if (event.addition) {
                        resId = R.string.add_compare_fail_hint;
                    } else {
                        resId = R.string.remove_compare_fail_hint;
                    }
                    // 添加或者是删除失败
                    ToastUtil.showFailToast(resId);
                }
            }

            if (CompareController.this.compareSwitch != null) {
                LogUtil.log("Detailpage compare module receive event: " +
                        event.carId + " " + event.addition);
                // 切换显示状态
                CompareController.this.compareSwitch.setState(event.success ? !event.addition :
                        event.addition);
            }

            // The float button shows compared after a successful add or a failed removal.
            floatButton.setFlipped(event.success ? event.addition : !event.addition);
        }

        /**
         * 车辆对比的范围有变化
         */
        public void onEventMainThread(CompareEmptyItem event) {
            LogUtil.log("Detailpage compare module receive CompareCarsChangeEvent,current " +
                    "carId is " + carId);
            final CompareDataRepository repository = CompareDataRepository.getInstance();

            // The views are refreshed only when a car is bound and the repository reports no
            // pending operation for it.
            if (!TextUtils.isEmpty(carId) && !repository.isPending(carId)) {
                boolean add = repository.isCompared(carId);
                if (CompareController.this.compareSwitch != null) {
                    CompareController.this.compareSwitch.setState(!add);
                }
                // Flipped follows the repository's current compared status, matching the switch
                // set above.
                floatButton.setFlipped(add);
            }
        }
    }
}
