/*
 * Defines the view and presenter contract for the car selection page, plus the intent extra key
 * for a car to pre-select. The presenter drives the view through these calls while it is attached.
 */
package com.zaldevan.carapp.business.compare;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.PresenterLifecycle;
import com.zaldevan.carapp.business.compare.data.ComparableCar;

import java.util.List;

public interface CompareContract {
    // 车辆ID
    String PRE_SELECTED_CAR_ID = "pre_selected_car_id";

    interface CompareView extends BaseView {
        /**
         * Called before a user-triggered load or add starts (see DefaultComparePresenter.selectCar
         * and reload).
         */
        void isReady();

        // 展示要比较的车辆列表
        void showCars(List<ComparableCar> items);

        /**
         * Receives the list entry of a car that was just added from the compare list or
         * pre-selected.
         */
        void setOnSelectListener(ComparableCar item);

        // 设置比较按钮可用还是禁用
        void setCompareEnabled(boolean enabled);

        // 显示数据加载错误页
        void showLoadError();

        // 显示提示语
        void showHint();

        // 打开空白页
        void showEmptyView();
    }

    interface Presenter extends PresenterLifecycle<CompareView> {
        // 选择车
        void selectCar(String carId);

        // 手动刷新
        void reload();

        // 按当前车辆数量刷新
        void reloadWithCount();

        // 从比较列表中移除车
        void removeCar(String carId);

        // 清掉所有车
        void clearAll();
    }
}
