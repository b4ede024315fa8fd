/*
 * Drives a two-slot compare panel in which each slot holder shows one ComparableCar or empty
 * placeholders. Every change ends with refreshViews, which enables the compare button and switches
 * the VS image only when both slots are filled. Cars enter through addCar and leave through
 * removeCar or updateCompareList. User taps go to the ComparePanelListener as onCompare with both
 * slot cars, or as onCancelCar with one. Slots match cars with ComparableCar.equals, so a car is
 * identified by its type tag and car ID.
 */
package com.zaldevan.carapp.business.compare.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责渲染比车面板
 */
public class ComparePanel {
    /**
     * 开始比车需要的最小车辆数
     */
    private static final int MIN_COMPARE_COUNT = 2;
    private ImageView vsImage;
    private CarItemHolder leftItem;
    private CarItemHolder rightItem;
    private Button compareButton;

    public ComparePanel(ViewGroup parent) {
        leftItem = new CarItemHolder((ViewGroup) parent.findViewById(R.id.left_compared_car_info));
        rightItem = new CarItemHolder((ViewGroup) parent.findViewById(R.id.right_compared_car_info));
        vsImage = (ImageView) parent.findViewById(R.id.compare_two_car_vs);
        compareButton = (Button) parent.findViewById(R.id.compare);
        // Reads listener at click time, so setCompareListener may be called after construction.
        // The click is tracked even when no listener is set.
        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCompare(leftItem.car, rightItem.car);
                }
                trackCompareClick();
            }
        });
    }

    @Nullable
    private ComparePanelListener listener;

    public void setCompareListener(ComparePanelListener listener) {
        this.listener = listener;
    }

    /**
     * 更新待比较车辆列表，比较列表中移除已清空的车辆
     */
    public void updateCompareList(List<ComparableCar> sortedList) {
        if (sortedList == null) {
            leftItem.clearCar();
            rightItem.clearCar();
        } else {
            List<ComparableCar> copyList = new ArrayList<>();
            for (ComparableCar car : sortedList) {
                // Only local- and compare-tagged cars count as still present, so any non-null
                // update clears a slot that holds a car of another type. For example, a slot with
                // a TYPE_HOT car is emptied even when that exact car is in sortedList.
                if (car.getType() == ComparableCar.TYPE_LOCAL ||
                        car.getType() == ComparableCar.TYPE_COMPARE) {
                    copyList.add(car);
                }
            }
            // Uses equals, so a slot stays filled only while a car with the same type and ID
            // remains in the filtered list.
            if (leftItem.car != null && !copyList.contains(leftItem.car)) {
                leftItem.clearCar();
            }
            if (rightItem.car != null && !copyList.contains(rightItem.car)) {
                rightItem.clearCar();
            }
        }
        refreshViews();
    }

    /**
     * 添加一辆要比较的车
     */
    public boolean addCar(@NonNull ComparableCar car) {
        boolean added = true;
        // Tries the left slot first: it takes the car when it is empty or already shows that car,
        // and in the second case the holder is bound again. The right slot then gets the same
        // chance. When both slots hold other cars, the car is refused with a toast and false is
        // returned.
        if (!leftItem.hasCar() || leftItem.containsCar(car)) {
            leftItem.bindCar(car);
        } else if (!rightItem.hasCar() || rightItem.containsCar(car)) {
            rightItem.bindCar(car);
        } else {
            added = false;
            ToastUtil.showToast(R.string.only_support_2_car_compare);
        }
        refreshViews();
        return added;
    }

    /**
     * 移除一辆要比较的车
     */
    public void removeCar(@NonNull ComparableCar car) {
        // Clears at most one slot, checking the left one first. A car in neither slot changes
        // nothing apart from the refresh.
        if (car.equals(leftItem.car)) {
            leftItem.clearCar();
        } else if (car.equals(rightItem.car)) {
            rightItem.clearCar();
        }
        refreshViews();
    }

    private void refreshViews() {
        int count = countSelectedCars();
        // With fewer than two cars the button is disabled. The label asks the user to select two
        // cars when both slots are empty, and to continue selecting when one is filled.
        if (count < MIN_COMPARE_COUNT) {
            vsImage.setImageResource(R.drawable.compare_two_car_unselected_vs);
            compareButton.setEnabled(false);
            compareButton.setText(count == 0 ? R.string.select_2_car
                    : R.string.continue_select_car);
        } else {
            vsImage.setImageResource(R.drawable.compare_two_car_selected_vs);
            compareButton.setEnabled(true);
            compareButton.setText(R.string.begin_compare);
        }
    }

    private int countSelectedCars() {
        int selectedCount = 0;
        if (leftItem.hasCar()) {
            ++selectedCount;
        }
        if (rightItem.hasCar()) {
            ++selectedCount;
        }
        return selectedCount;
    }

    private void trackCompareClick() {
        Map<String, String> stringStringMap = new HashMap<>();

        // An empty slot is logged with an empty ID, so both keys are always present.
        if (leftItem.car != null) {
            stringStringMap.put("car_id_left", leftItem.car.getCarID());
        } else {
            stringStringMap.put("car_id_left", "");
        }
        if (rightItem.car != null) {
            stringStringMap.put("car_id_right", rightItem.car.getCarID());
        } else {
            stringStringMap.put("car_id_right", "");
        }
        StatisticUtils.logEventWithParams("compare_list_begin_compare_clicked", stringStringMap);
    }

    private class CarItemHolder {
        final ImageView image;
        final ImageView cancelButton;
        final TextView titleView;
        final View titleStubOne;
        final View titleStubTwo;
        ComparableCar car;

        CarItemHolder(ViewGroup parent) {
            image = (ImageView) parent.findViewById(R.id.compare_car_item_image);
            cancelButton = (ImageView) parent.findViewById(R.id.compare_car_item_cancel);
            cancelButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if (null != listener) {
                        // Passes the holder's current car, which is null for an empty slot.
                        listener.onCancelCar(car);
                    }
                }
            });
            titleView = (TextView) parent.findViewById(R.id.compare_car_item_title);
            titleStubOne = parent.findViewById(R.id.compare_car_item_title_stub1);
            titleStubTwo = parent.findViewById(R.id.compare_car_item_title_stub2);
        }

        boolean hasCar() {
            return car != null;
        }

        boolean containsCar(@NonNull ComparableCar car) {
            return car.equals(this.car);
        }

        /**
         * Shows the car and hides both placeholder stubs; INVISIBLE keeps the space they take in
         * the layout.
         */
        void bindCar(@NonNull ComparableCar car) {
            this.car = car;
            ImageDisplayUtil.display(image, car.getImageUrl());
            cancelButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(car.getTitle());
            titleStubOne.setVisibility(View.INVISIBLE);
            titleStubTwo.setVisibility(View.INVISIBLE);
        }

        public void clearCar() {
            this.car = null;
            // Cancels any image display started by bindCar before the default drawable is set.
            ImageDisplayUtil.cancelDisplay(image);
            image.setImageResource(R.drawable.compare_two_car_item_default);
            cancelButton.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            titleView.setText("");
            titleStubOne.setVisibility(View.VISIBLE);
            titleStubTwo.setVisibility(View.VISIBLE);
        }
    }
}
