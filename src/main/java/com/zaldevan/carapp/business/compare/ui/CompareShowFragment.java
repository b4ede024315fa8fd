/*
 * Hosts the compare list screen, made of a two-car panel, the swipeable car list and an auxiliary
 * loading/empty view. A DefaultComparePresenter over the shared CompareDataRepository drives it.
 * The fragment acts as the presenter's view and as the listener for both the list and the panel. A
 * list click reaches selectCar, which asks the panel to add the car and copies the result into the
 * list's checkmark. Views are built in onCreateView. onActivityCreated wires the listeners,
 * attaches the view and preselects the car ID from the activity's intent, and onDestroy detaches.
 */
package com.zaldevan.carapp.business.compare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.compare.CompareCallback;
import com.zaldevan.carapp.business.compare.CompareContract;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.presenter.DefaultComparePresenter;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuListView;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.view.CommonAuxiliaryView;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.List;

/**
 * 车对比主页面的 Fragment
 */

public class CompareShowFragment extends RouteFragment implements
        CompareContract.CompareView, CompareListListener, ComparePanelListener {
    /**
     * The hosting activity cast to CompareCallback. An activity that does not implement it fails
     * with ClassCastException in onActivityCreated.
     */
    private CompareCallback compareActivity;
    private ComparePanel twoCarsPresenter;
    private CompareListPresenter listPresenter;

    private CompareContract.Presenter compareModel;
    private CommonAuxiliaryView auxiliaryView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        ViewGroup compareListView = (ViewGroup) inflater.inflate(
                R.layout.fragment_compare_show, container, false);
        twoCarsPresenter = new ComparePanel((ViewGroup) compareListView.findViewById(R.id
                .compare_two_cars));
        listPresenter = new CompareListPresenter((SwipeMenuListView) compareListView
                .findViewById(R.id.compare_car_list));
        compareModel = new DefaultComparePresenter(CompareDataRepository.getInstance());
        auxiliaryView = (CommonAuxiliaryView) compareListView.findViewById(R.id
                .common_auxiliary_view);
        return compareListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        compareActivity = (CompareCallback) getActivity();
        twoCarsPresenter.setCompareListener(this);
        listPresenter.setListener(this);

        compareModel.attachView(this);
        // If the intent has no such extra, null is passed to selectCar.
        String carId = getActivity().getIntent()
                .getStringExtra("pre_selected_car_id");
        compareModel.selectCar(carId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compareModel.detachView(this);
    }

    @Override
    public void showCars(List<ComparableCar> cars) {
        // The panel and the list receive the same list, and the adapter then trims selections that
        // no longer appear.
        twoCarsPresenter.updateCompareList(cars);
        listPresenter.setItems(cars);
    }

    @Override
    public void setOnSelectListener(ComparableCar car) {
        selectCar(car);
    }

    @Override
    public void isReady() {
        auxiliaryView.showLoading();
    }

    @Override
    public void showLoadError() {
        // The error page's retry goes through reload.
        auxiliaryView.showEmptyPage(new CommonAuxiliaryView.RetryListener() {
            @Override
            public void onRetry() {
                compareModel.reload();
            }
        });

        // true puts the list footer back into Idle alongside the error page.
        listPresenter.setLoadingState(true);
    }

    @Override
    public void showHint() {
        auxiliaryView.hide();
    }

    @Override
    public void showEmptyView() {
        auxiliaryView.showEmptyPage(EmptyPageType.COMPARELIST);
    }

    @Override
    public void setCompareEnabled(boolean enable) {
        listPresenter.setLoadingState(enable);
    }

    @Override
    public void onCancelCar(ComparableCar favoriteCar) {
        // Deselects in both places: the panel drops the car and the list clears its checkmark.
        twoCarsPresenter.removeCar(favoriteCar);
        listPresenter.setCarSelected(favoriteCar.getCarID(), false);
    }

    @Override
    public void onCompare(ComparableCar carLeft, ComparableCar carRight) {
        if (compareActivity != null) {
            compareActivity.onCompare(carLeft, carRight);
        }
    }

    @Override
    public void onRetry() {
        // The footer's retry uses reloadWithCount, unlike the error page's reload.
        compareModel.reloadWithCount();
    }

    @Override
    public void onCarSelected(ComparableCar car, boolean selected) {
        // selected is the state before the click, so a selected car is cancelled and an unselected
        // one is added.
        if (selected) {
            onCancelCar(car);
        } else {
            selectCar(car);
        }
    }

    private boolean selectCar(ComparableCar car) {
        int type = car.getType();
        boolean added = false;
        switch (type) {
            case 1:
            case 7:
                // The list's checkmark follows addCar's result, so a car the panel refuses stays
                // unselected. Types other than 1 and 7 are never added and return false.
                added = twoCarsPresenter.addCar(car);
                listPresenter.setCarSelected(car.getCarID(), added);
                break;
        }

        return added;
    }

    @Override
    public void onRemoveCar(ComparableCar car) {
        // The car is deselected in the panel and list before the presenter removes it by ID.
        onCancelCar(car);
        compareModel.removeCar(car.getCarID());
    }

    @Override
    public void onSelectionLimit() {
        // The clear row's callback is mapped to the presenter's clearAll.
        compareModel.clearAll();
    }

    @Override
    public void onDetailClicked(String carId) {
        // Empty IDs and detached or finishing activities are ignored. Otherwise DetailPageActivity
        // opens with the ID under used_car_id.
        if (!TextUtils.isEmpty(carId)) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, DetailPageActivity.class);
                intent.putExtra("used_car_id", carId);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"对比列表页", "compare_list"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.COMPARE_LIST;
    }
}
