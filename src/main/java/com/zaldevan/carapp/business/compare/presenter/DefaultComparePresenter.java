/*
 * Keeps the state of the selection page: the cars chosen for comparison, the candidate cars, and
 * removed cars that can be brought back. Data comes from the repository's fetchComparedCarsDetail.
 * A count of zero rebuilds everything, while a non-zero count merges into the current lists. Add
 * and remove calls only forward to the repository; the lists change when the resulting
 * CompareEvent reaches the subscriber registered in attachView. After each change, buildListItems
 * flattens the state into the marker-separated list that is handed to the view.
 */
package com.zaldevan.carapp.business.compare.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.CompareContract;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.business.compare.data.CompareCarItem;
import com.zaldevan.carapp.business.compare.data.CompareDataConverter;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.event.CompareEvent;
import com.zaldevan.carapp.presenter.CarSummary;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

/**
 * 比较数据展示与操作（添加/删除）处理程序
 */
public class DefaultComparePresenter implements CompareContract.Presenter {

    private static final String TAG = "DefaultComparePresenter";
    /**
     * Ordered, with the most recently added or restored car at the front, because restoreCar
     * inserts at index 0. The list may include sold cars.
     */
    private final List<CompareCarItem> selectedCars = new LinkedList<>();
    private final List<CompareCarItem> candidateCars = new ArrayList<>();
    /**
     * Keyed by car ID. Holds unselected cars that are neither sold nor among the candidates, so
     * restoreCar can put them back without a reload. Cleared on every full load.
     */
    private final Map<String, CompareCarItem> removedCars = new HashMap<>();

    private CompareEventSubscriber eventSubscriber;

    // 外部设置的车辆ID
    private String pendingCarId;

    @Nullable
    private CompareContract.CompareView view;

    @NonNull
    private CompareDataRepository repository;

    public DefaultComparePresenter(@NonNull CompareDataRepository repository) {
        this.repository = repository;
        eventSubscriber = new CompareEventSubscriber();
    }

    @Override
    public void attachView(CompareContract.CompareView view) {
        this.view = view;
        EventDispatcher.register(eventSubscriber);
    }

    @Override
    public void detachView(CompareContract.CompareView view) {
        this.view = null;
        EventDispatcher.unregister(eventSubscriber);
    }

    @Override
    public void selectCar(String carId) {
        // The ID is remembered so the view can be given this car's entry once it appears after the
        // add event or a load. A failed add of this ID can trigger a reload.
        pendingCarId = carId;
        if (view != null) {
            view.isReady();
        }
        if (!TextUtils.isEmpty(carId)) {
            repository.addCompareCar(CompareDataRepository.CompareSource.COMPARE_LIST, carId);
        } else {
            // With no ID nothing is added, so the list is loaded in full straight away. With an
            // ID, the list update waits for the CompareEvent from the repository.
            loadCars(0);
        }
    }

    @Override
    public void reload() {
        if (view != null) {
            view.isReady();
        }
        loadCars(0);
    }

    @Override
    public void reloadWithCount() {
        // Passing the current total makes onCarsLoaded merge instead of replace, and errors are
        // reported by toast. If both lists are empty the count is zero, and this acts as a full
        // reload without the isReady call.
        loadCars(selectedCars.size() + candidateCars.size());
    }

    @Override
    public void removeCar(String carId) {
        // Only forwards the request; the list changes when the removal CompareEvent arrives.
        repository.removeCompareCar(CompareDataRepository.CompareSource.COMPARE_LIST, carId);
    }

    @Override
    public void clearAll() {
        repository.clearCompareCars();
    }

    private void loadCars(final int count) {
        repository.fetchComparedCarsDetail(count).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // Nothing to do.
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    // A failed full load shows the error page, while a failed merge keeps the
                    // current list and only shows a toast.
                    if (count == 0) {
                        view.showLoadError();
                    } else {
                        ToastUtil.showBadNetworkToast();
                    }
                    view.setCompareEnabled(false);
                }
            }

            @Override
            public void onNext(Object o) {
                // The subscriber is raw, so each emitted value is cast to the detail list here.
                onCarsLoaded((List<CompareDataRepository.CompareCarDetail>) o);
            }

            public void onCarsLoaded(List<CompareDataRepository.CompareCarDetail> carDetails) {
                boolean forceUpdate = count == 0;
                boolean selectedUpdated = updateCars(forceUpdate, carDetails);

                if (view != null) {
                    if (!hasCars()) {
                        view.showEmptyView();
                    } else if (forceUpdate) {
                        view.showHint();
                    }

                    List<ComparableCar> list = buildListItems();
                    view.showCars(list);
                    // Comparison is enabled only after a merge load that added at least one new
                    // selected car while no candidates remain; a full load always leaves it
                    // disabled. Example: a merge that adds car C with the candidate list empty
                    // before and after enables it, but the same merge with candidates left over
                    // does not.
                    view.setCompareEnabled(candidateCars.isEmpty() &&
                            forceUpdate == false && selectedUpdated == true);

                    // The pending ID is cleared here whether or not its entry was found, so it is
                    // matched at most once.
                    if (!TextUtils.isEmpty(pendingCarId)) {
                        ComparableCar item = findCar(list, pendingCarId);
                        if (item != null) {
                            view.setOnSelectListener(item);
                        }
                        pendingCarId = null;
                    }
                }
            }
        });
    }

    /**
     * 更新选中车辆与候选车辆
     *
     * @param forceUpdate 是否完全覆盖，false代表尽可能保持原有列表
     * @param compareCars 最新的比较车辆列表，可空
     * @return 标识选中车辆列表是否已经变更
     */
    private boolean updateCars(boolean forceUpdate, List<CompareDataRepository.CompareCarDetail> compareCars) {
        List<CompareDataRepository.CompareCarDetail> selectedCarDetails = new ArrayList<>();
        List<CompareDataRepository.CompareCarDetail> candidateCarDetails = new ArrayList<>();

        if (compareCars != null) {
            for (CompareDataRepository.CompareCarDetail detail : compareCars) {
                // Details with type 0 go into the selected list, and all others go into the
                // candidates.
                if (detail.type == 0) {
                    selectedCarDetails.add(detail);
                } else {
                    candidateCarDetails.add(detail);
                }
            }
        }

        List<CompareCarItem> selectedCarItems = CompareDataConverter.toCompareItems(selectedCarDetails);
        List<CompareCarItem> candidateCarItems = CompareDataConverter.toCompareItems(candidateCarDetails);
        boolean updated = false;

        // A full update replaces everything, including the remembered removed cars. updated is
        // true only if the new selection is non-empty.
        if (forceUpdate) {
            selectedCars.clear();
            removedCars.clear();
            candidateCars.clear();
            if (!selectedCarItems.isEmpty()) {
                selectedCars.addAll(selectedCarItems);
                updated = true;
            }
            if (!candidateCarItems.isEmpty()) {
                candidateCars.addAll(candidateCarItems);
            }
        } else {
            // 更新选中车列表
            Set<String> idSet = new HashSet<>();
            // A merge collects the IDs already selected so that only new cars are appended.
            // Example: selected A and B with incoming B and C gives A, B, C and updated true.
            // Selected cars missing from the incoming list are kept.
            for (CompareCarItem item : selectedCars) {
                idSet.add(item.getCarID());
            }

            for (CompareCarItem item : selectedCarItems) {
                if (!idSet.contains(item.getCarID())) {
                    // 只有未添加的车才会新加入列表中
                    selectedCars.add(item);
                    updated = true;
                }
            }

            // 更新候选车列表
            if (!candidateCarItems.isEmpty()) {
                // Candidates are replaced only when new ones arrived; an empty incoming candidate
                // list keeps the old candidates.
                candidateCars.clear();
                candidateCars.addAll(candidateCarItems);
            }
        }

        return updated;
    }

    /**
     * 构建车辆列表
     *
     * @return 车辆列表
     */
    private List<ComparableCar> buildListItems() {
        List<ComparableCar> result = new ArrayList<>();
        if (!hasCars()) {
            // 没有车的状态
            return result;
        }

        // Available selected cars (kind 1) come first. Sold ones (kind 4) form a separate block
        // between markers 3 and 5, and marker 2 takes that block's place when nothing is sold.
        List<ComparableCar> available = new ArrayList<>();
        List<ComparableCar> sold = new ArrayList<>();

        // 列出当前选中的车
        Set<String> carIds = new HashSet<>();
        for (CompareCarItem car : selectedCars) {
            carIds.add(car.getCarID());
            if (car.isSold()) {
                sold.add(new ComparableCar(car, 4));
            } else {
                available.add(new ComparableCar(car, 1));
            }
        }

        result.addAll(available);

        if (sold.isEmpty()) {
            // 没有已售车辆
            result.add(new ComparableCar(null, 2));
        } else {
            // 有已售车辆
            result.add(new ComparableCar(null, 3));
            result.addAll(sold);
            result.add(new ComparableCar(null, 5));
        }

        boolean candidateTitleShown = false;

        // 列出候选车列表
        for (CompareCarItem car : candidateCars) {
            // Candidates that are sold or already selected are skipped, and marker 6 is added
            // once, before the first candidate actually listed. Example: selected A (available)
            // and B (sold), with candidates C and A, give A(1), 3, B(4), 5, 6, C(7).
            if (car.isSold() || carIds.contains(car.getCarID())) continue;
            if (!candidateTitleShown) {
                // 显示一次候选车提示
                candidateTitleShown = true;
                result.add(new ComparableCar(null, 6));
            }
            result.add(new ComparableCar(car, 7));
        }

        return result;
    }

    private boolean hasCars() {
        // Any selected car counts, even a sold one, but candidates count only when unsold, which
        // matches the candidates buildListItems would list.
        if (!selectedCars.isEmpty()) {
            return true;
        }

        if (!candidateCars.isEmpty()) {
            for (CompareCarItem car : candidateCars) {
                if (!car.isSold()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void removeSoldCars() {
        // Drops only the sold cars from the selection, without keeping them in removedCars. Used
        // when a bulk removal succeeds.
        Iterator<CompareCarItem> iterator = selectedCars.iterator();
        while (iterator.hasNext()) {
            CompareCarItem car = iterator.next();
            if (car.isSold()) {
                iterator.remove();
            }
        }
    }

    private void unselectCar(@NonNull String carId) {
        CompareCarItem scar = findCar(selectedCars, carId);
        if (scar != null) {
            selectedCars.remove(scar);
            // A car still among the candidates can be restored from there, and sold cars are never
            // restored, so only the remaining cases are remembered.
            if (findCar(candidateCars, carId) == null && scar.isSold() == false) {
                removedCars.put(carId, scar);
            }
        }
    }

    /**
     * 1. 找到已被删除的不在候选项中的车重新加到列表最前方
     * 2. 找到当前车辆列表中的车并将其移动到最前方
     *
     * @return 是否可以恢复该车辆
     */
    private boolean restoreCar(String carId) {
        // 从已删除车辆列表中恢复车辆
        CompareCarItem scar = removedCars.remove(carId);
        // Lookups run in order: removed cars, then the current selection, then unsold candidates.
        // Each success puts the car at the front, and false tells the caller to reload.
        if (scar != null) {
            selectedCars.add(0, scar);
            return true;
        }

        scar = findCar(selectedCars, carId);
        if (scar != null) {
            // 将这辆车放在列表前方
            selectedCars.remove(scar);
            selectedCars.add(0, scar);
            return true;
        }

        // 尝试从候选车辆列表中恢复
        scar = findCar(candidateCars, carId);
        if (scar != null && scar.isSold() == false) {
            selectedCars.add(0, scar);
            return true;
        }

        return false;
    }

    /**
     * Linear scan that returns the first entry whose ID equals carId, or null. It works on both
     * the item lists and the built view list, since both hold CarSummary types.
     */
    @Nullable
    private <T extends CarSummary> T findCar(@NonNull List<T> cars, @NonNull String carId) {
        for (T t : cars) {
            if (TextUtils.equals(carId, t.getCarID())) {
                return t;
            }
        }
        return null;
    }

    // 接收并处理比较事件
    private class CompareEventSubscriber {
        /**
         * Handles each CompareEvent while registered. Removals update the lists and redraw, failed
         * additions may reload, and successful additions restore the car or reload.
         */
        public void onEventMainThread(CompareEvent event) {
            if (!event.addition) {
                // A bulk removal is applied by dropping all sold selected cars rather than a
                // single car.
                boolean single = !TextUtils.equals(event.carId, "multiple_cars");
                if (event.success) {
                    if (single) {
                        unselectCar(event.carId);
                    } else {
                        removeSoldCars();
                    }

                    if (view != null) {
                        if (hasCars() == false) {
                            view.showEmptyView();
                        }
                        view.showCars(buildListItems());
                    }
                }

                // 处理比较列表中的删除操作
                if (event.type == CompareDataRepository.CompareSource.COMPARE_LIST) {
                    // Toasts are shown only for the compare list source, on failure as well as
                    // success, while the list updates above happen for any source.
                    if (event.success) {
                        // 弹出成功消息提示
                        ToastUtil.showSuccessToast(single ? R.string.delete_success : R.string.common_clear_success);
                    } else {
                        // 弹出失败消息提示
                        ToastUtil.showFailToast(single ? R.string.delete_fail : R.string.common_clear_fail);
                    }
                }
            } else if (!event.success) {
                // 添加失败的车辆同时是外部传过来的
                if (event.type == CompareDataRepository.CompareSource.COMPARE_LIST &&
                        TextUtils.equals(event.carId, pendingCarId)) {
                    // 如果比较列表是空的才会拉取比较列表
                    if (selectedCars.isEmpty()) {
                        // Reloads only while the selection is still empty, so a failed
                        // preselection does not leave the page blank and an existing list is left
                        // alone.
                        reload();
                    }
                }
            } else {
                // A car that cannot be restored locally is fetched instead by a full reload.
                if (restoreCar(event.carId)) {
                    if (TextUtils.equals(event.carId, pendingCarId)) {
                        pendingCarId = null;
                    }
                    if (view != null) {
                        List<ComparableCar> list = buildListItems();
                        view.showCars(list);
                        // Only additions from the compare list hand the entry to the view;
                        // additions from other sources just redraw.
                        if (event.type == CompareDataRepository.CompareSource.COMPARE_LIST) {
                            ComparableCar item = findCar(list, event.carId);
                            if (item == null) {
                                LogUtil.logError(TAG, "Impossible that selectedItem == null! carId = " + event.carId);
                            } else {
                                view.setOnSelectListener(item);
                            }
                        }
                    }
                } else {
                    reload();
                }
            }
        }
    }
}
