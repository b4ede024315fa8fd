/*
 * Keeps a process-wide cache of the user's compared cars, keyed by car ID, plus a map of car IDs
 * whose add or remove request is still running. syncComparedCars and fetchComparedCarsDetail
 * refill the cache from the comparisons endpoint. addCompareCar, removeCompareCar and
 * clearCompareCars mark the key pending, send a request, update the cache on success and report
 * the outcome as a CompareEvent through EventDispatcher. Cache refreshes and logout post
 * CompareEmptyItem. A login listener registered in the constructor resyncs the cache on login and
 * empties it on logout.
 */
package com.zaldevan.carapp.business.compare.data;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.compare.event.CompareEmptyItem;
import com.zaldevan.carapp.business.compare.event.CompareEvent;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class CompareDataRepository {
    /**
     * Module tag passed to every ApiUrls request and to the log calls.
     */
    public final static String MODULE_COMPARE = "compare";
    // 使用用户的所有车辆
    public static final String ALL_CARS_KEY = "multiple_cars";
    // 比较的车/历史记录
    public static final int TYPE_COMPARISONS = 0;
    /**
     * TYPE_SCAN_RECORDS is written into CompareCarDetail.type by fetchComparedCarsDetail. Records
     * with this tag are returned to callers but never enter the cache, and their validation does
     * not require an action_id.
     */
    public static final int TYPE_SCAN_RECORDS = 1;
    /**
     * Sent as the "type" parameter, and only by syncComparedCars.
     */
    private static final String VALUE_LIST_TYPE = "1";
    /**
     * This parameter pair is added only when the whole list is cleared through clearCompareCars.
     */
    private static final String SETTLED_KEY = "settled";

    private static final String SETTLED_VALUE = "1";

    private LoginStateListener loginListener = new LoginStateListener();

    /**
     * Keyed by car ID, or by ALL_CARS_KEY for a clear. An entry exists from subscription until the
     * request terminates, and its presence alone makes isPending true.
     */
    private Map<String, PendingOperation> pendingOperations = new HashMap<>();
    /**
     * Maps each car ID to the server's action_id and sold flag; a later single removal sends that
     * action_id. Entries come only from sync, detail fetches and successful adds.
     */
    private Map<String, ComparedCar> comparedCars = new HashMap<>();

    private static volatile CompareDataRepository instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads. The constructor is still public, and each instance built registers its own login
     * listener.
     */
    public static CompareDataRepository getInstance() {
        if (instance == null) {
            synchronized (CompareDataRepository.class) {
                if (instance == null) {
                    instance = new CompareDataRepository();
                }
            }
        }
        return instance;
    }

    public CompareDataRepository() {
        // Registers right away for LoginEvent delivery, so login changes reach the cache from the
        // first access.
        EventDispatcher.register(loginListener);
    }

    /**
     * 车辆是否正在操作
     */
    public boolean isPending(String carID) {
        return pendingOperations.containsKey(carID);
    }

    /**
     * 车辆是否已经加入比车列表
     */
    public boolean isCompared(String carID) {
        return comparedCars.containsKey(carID);
    }

    /**
     * 更新比车列表，只是同步数据
     */
    @UiThread
    public void syncComparedCars() {
        // Sends nothing while logged out, so the cache keeps what it holds.
        if (!UserSession.getInstance().isLogin()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", VALUE_LIST_TYPE);
        params.put("login_token", UserSession.getInstance().getLoginToken());
        ApiUrls.request(ApiUrls.comparisonsUrl, params, MODULE_COMPARE, 0,
                FetchCompareCarsResponse.class)
                .filter(new Func1<FetchCompareCarsResponse, Boolean>() {
                    @Override
                    public Boolean call(FetchCompareCarsResponse response) {
                        // Drops a null or unsuccessful response, and one whose comparisons list is
                        // null, so the cache stays untouched for that response.
                        return response != null && response.isSuccess()
                                && response.checkModelDataVaild();
                    }
                })
                .map(new Func1<FetchCompareCarsResponse, List<ComparedCar>>() {
                    @Override
                    public List<ComparedCar> call(FetchCompareCarsResponse response) {
                        // checkModelDataVaild already rejects a null list in the filter above, so
                        // this branch only guards the map step on its own.
                        return response.comparisons == null ? new ArrayList<ComparedCar>()
                                : response.comparisons;
                    }
                })
                .doOnNext(new Action1<List<ComparedCar>>() {
                    @Override
                    public void call(List<ComparedCar> carItems) {
                        // Runs after the success filter and before the clear below, so the cache
                        // is wiped only once a response has passed that filter.
                        ValidationUtil.removeInvalidModels(carItems);
                    }
                })
                .doOnNext(new Action1<List<ComparedCar>>() {
                    @Override
                    public void call(List<ComparedCar> carItems) {
                        //接口调用成功则清理掉所有的ComparedCars重新赋值
                        comparedCars.clear();
                    }
                })
                .flatMap(new Func1<List<ComparedCar>, Observable<ComparedCar>>() {
                    @Override
                    public Observable<ComparedCar> call(List<ComparedCar> carItems) {
                        // Emits the cars one at a time so each reaches onNext and gets its own
                        // cache entry. If an ID appears twice, the later car overwrites the
                        // earlier one.
                        return Observable.from(carItems);
                    }
                })
                .subscribe(new Subscriber<ComparedCar>() {
                    @Override
                    public void onNext(ComparedCar carItem) {
                        updateComparedCar(carItem);
                    }

                    @Override
                    public void onCompleted() {
                        // 发出更新比车提示事件
                        LogUtil.logValue(MODULE_COMPARE, "Send CompareCarsChangeEvent");
                        // Posted after every item has been stored, so listeners that call
                        // isCompared see the refreshed cache.
                        EventDispatcher.post(new CompareEmptyItem());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs the error: the cache keeps its previous content and no event
                        // is posted.
                        LogUtil.logValue("ZaldevanLog" + MODULE_COMPARE,
                                "updateComparedCars error: " + e.toString());
                    }

                    public void updateComparedCar(ComparedCar carItem) {
                        LogUtil.logValue(MODULE_COMPARE,
                                "updateComparedCars: " + carItem.id + ":" + carItem.action_id);
                        comparedCars.put(carItem.id, carItem);
                    }
                });
    }

    /**
     * 获取待比较详情列表
     *
     * @param start 获取开始查询的位置
     */
    @UiThread
    public Observable<List<CompareCarDetail>> fetchComparedCarsDetail(final int start) {
        // Pages through the same endpoint with a fixed page size of 20, beginning at start. The
        // cache updates sit inside the returned chain, so they run only when the caller subscribes
        // and a response is emitted.
        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("rows", String.valueOf(20));
        params.put("login_token", UserSession.getInstance().getLoginToken());
        return ApiUrls.request(ApiUrls.comparisonsUrl, params, MODULE_COMPARE,
                0, FetchCompareCarsDetailResponse.class)
                // 转换为详情列表
                .map(new Func1<FetchCompareCarsDetailResponse, List<CompareCarDetail>>() {
                    @Override
                    public List<CompareCarDetail> call(FetchCompareCarsDetailResponse response) {
                        // A null or failed response becomes an empty list, not an error. Compared
                        // cars come first and scan records after, and each record is stamped with
                        // its type here, before validation reads that type.
                        List<CompareCarDetail> carDetails = new ArrayList<>();
                        if (response != null && response.isSuccess()) {
                            if (!CollectionUtils.isEmpty(response.comparisons)) {
                                for (CompareCarDetail carDetail : response.comparisons) {
                                    carDetail.type = TYPE_COMPARISONS;
                                }
                                carDetails.addAll(response.comparisons);
                            }
                            if (!CollectionUtils.isEmpty(response.scanrecord)) {
                                for (CompareCarDetail carDetail : response.scanrecord) {
                                    carDetail.type = TYPE_SCAN_RECORDS;
                                }
                                carDetails.addAll(response.scanrecord);
                            }
                        }
                        return carDetails;
                    }
                })
                .doOnNext(new Action1<List<CompareCarDetail>>() {
                    @Override
                    public void call(List<CompareCarDetail> carDetails) {
                        // Must come after the map above, because
                        // CompareCarDetail.checkModelDataVaild reads the stamped type. It accepts
                        // an empty action_id for a scan record but not for a comparison.
                        ValidationUtil.removeInvalidModels(carDetails);
                    }
                })
                .doOnNext(new Action1<List<CompareCarDetail>>() {
                    @Override
                    public void call(List<CompareCarDetail> comparisons) {
                        //从头获取时清理掉所有的ComparedCars重新赋值
                        Observable.from(comparisons)
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        // Only the first page clears the cache, and later pages
                                        // add to it. The clear runs at subscription, so it also
                                        // happens for an empty page. For example, start 0 with no
                                        // comparisons leaves the cache empty, while start 20 with
                                        // no comparisons leaves it unchanged.
                                        if (start == 0) {
                                            comparedCars.clear();
                                        }
                                    }
                                })
                                .filter(new Func1<CompareCarDetail, Boolean>() {
                                    @Override
                                    public Boolean call(CompareCarDetail carDetail) {
                                        // Keeps scan records out of the cache, so isCompared stays
                                        // false for them even though the caller still receives
                                        // them.
                                        return carDetail.type != TYPE_SCAN_RECORDS;
                                    }
                                })
                                .subscribe(new Subscriber<CompareCarDetail>() {
                                    @Override
                                    public void onNext(CompareCarDetail carDetail) {
                                        updateComparedCar(carDetail);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    public void updateComparedCar(CompareCarDetail carDetail) {
                                        LogUtil.logValue("ZaldevanLog" + MODULE_COMPARE,
                                                "fetchComparedCarsDetail: " + carDetail.id + ":" +
                                                        carDetail.action_id);
                                        // Stores a new ComparedCar that holds only the ID,
                                        // action_id and sold flag, not the detail object.
                                        comparedCars.put(carDetail.id, new ComparedCar(
                                                carDetail.id, carDetail.action_id, carDetail.sold));
                                    }
                                });

                        // 发出更新比车提示事件
                        LogUtil.logValue(MODULE_COMPARE, "Send CompareCarsChangeEvent");
                        // Posted once for each response the map emits, including empty and failed
                        // ones, after the cache update.
                        EventDispatcher.post(new CompareEmptyItem());
                    }
                });
    }

    /**
     * 添加到待比较列表，异步操作，操作结果会有：
     * {@link CompareEvent} isAdd为true
     *
     * @return 本次操作合法性校验返回值，如果车辆当前有操作尚未完成，则返回false
     */
    @UiThread
    public boolean addCompareCar(final CompareSource source, final String carID) {
        LogUtil.logValue(MODULE_COMPARE, "Try to addCompareCar " + carID);
        // A car with an unfinished add or remove is refused without sending a request. A car
        // already in the cache is not checked here, so it can be added again.
        if (isPending(carID)) {
            return false;
        }
        LogUtil.logValue(MODULE_COMPARE, "begin addCompareCar " + carID);
        Map<String, String> params = new HashMap<>();
        // Sends the car ID, app version name, login token and platform, but no action_id; the
        // response supplies one.
        params.put("car_id", carID);
        params.put("sv", VersionUtil.getVersionName());
        params.put("login_token", UserSession.getInstance().getLoginToken());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        ApiUrls.request(ApiUrls.comparisonsUrl, params, MODULE_COMPARE, 1,
                OperateCompareCarResponse.class)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The pending marker is set on subscription and removed on termination,
                        // which covers both completion and error. So a request that ends in either
                        // way does not leave the car blocked.
                        PendingOperation pendingOperation = new PendingOperation();
                        pendingOperation.carId = carID;
                        pendingOperation.added = true;
                        pendingOperations.put(carID, pendingOperation);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        pendingOperations.remove(carID);
                    }
                })
                .subscribe(new Subscriber<OperateCompareCarResponse>() {
                    @Override
                    public void onNext(OperateCompareCarResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // A transport error produces the same failure event as a rejected
                        // response.
                        LogUtil.logValue(MODULE_COMPARE, "addCompareCar fail: " + carID);
                        // 发出更新比车状态事件
                        EventDispatcher.post(new CompareEvent(source, carID, true, false));
                    }

                    public void handleResponse(OperateCompareCarResponse response) {
                        // Success also needs a non-empty action_id, because a later
                        // removeCompareCar sends that ID. A successful response without one counts
                        // as a failure and leaves the cache unchanged.
                        if (response != null && response.isSuccess()
                                && !TextUtils.isEmpty(response.action_id)) {
                            LogUtil.logValue(MODULE_COMPARE,
                                    "addCompareCar success: " + carID + ":" + response.action_id);
                            ComparedCar comparedCar =
                                    new ComparedCar(carID, response.action_id, false);
                            // A newly added entry always starts with sold set to false.
                            comparedCars.put(carID, comparedCar);
                            // 发出添加车操作完成事件
                            EventDispatcher.post(new CompareEvent(source, carID, true, true));
                        } else {
                            LogUtil.logValue(MODULE_COMPARE, "addCompareCar fail: " + carID);
                            // 发出更新比车状态事件
                            EventDispatcher.post(new CompareEvent(source, carID, true, false));
                        }
                    }
                });
        return true;
    }

    /**
     * 清空比车列表，异步操作，操作结果会有：
     * {@link CompareEvent} isAdd为false
     *
     * @return 本次操作合法性校验返回值，如果车辆当前有操作尚未完成，则返回false
     */
    @UiThread
    public boolean clearCompareCars() {
        return doRemoveCompareCar(CompareSource.COMPARE_LIST, ALL_CARS_KEY, true);
    }

    /**
     * 从比车列表中移除，操作结果会有：
     * {@link CompareEvent} isAdd为false
     *
     * @return 本次操作合法性校验返回值，如果车辆当前有操作尚未完成，则返回false
     */
    @UiThread
    public boolean removeCompareCar(CompareSource source, String carID) {
        return doRemoveCompareCar(source, carID, false);
    }

    private boolean doRemoveCompareCar(final CompareSource source, final String carID, boolean
            deleteBindTheUser) {
        LogUtil.logValue(MODULE_COMPARE, "Try to removeCompareCar " + carID);
        // Logs every cached ID on each removal attempt.
        for(ComparedCar item:comparedCars.values()){
            LogUtil.logValue(MODULE_COMPARE, "removeCompareCar mComparedCars: " + item.id);
        }

        if (isPending(carID)) {
            return false;
        }
        // A single car must already be in the cache; ALL_CARS_KEY bypasses this check.
        if (!comparedCars.containsKey(carID) && !TextUtils.equals(carID, ALL_CARS_KEY)) {
            return false;
        }
        LogUtil.logValue(MODULE_COMPARE, "Begin removeCompareCar " + carID);
        String actionID = "";
        // With no cache entry, as for ALL_CARS_KEY, actionID stays empty and no action_id
        // parameter is sent. A clear then carries only the settled flag.
        if(comparedCars.get(carID) != null) {
            actionID = comparedCars.get(carID).action_id;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(actionID)) {
            params.put("action_id", actionID);
        }
        if (deleteBindTheUser) {
            params.put(SETTLED_KEY, SETTLED_VALUE);
        }
        ApiUrls.request(ApiUrls.comparisonsUrl, params, MODULE_COMPARE,
                3, OperateCompareCarResponse.class)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Uses the same pending lifecycle as addCompareCar, keyed by carID. A
                        // running clear therefore blocks another clear but not single-car
                        // operations, and the reverse also holds.
                        PendingOperation pendingOperation = new PendingOperation();
                        pendingOperation.carId = carID;
                        pendingOperation.added = false;
                        pendingOperations.put(carID, pendingOperation);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        pendingOperations.remove(carID);
                    }
                })
                .subscribe(new Subscriber<OperateCompareCarResponse>() {
                    @Override
                    public void onNext(OperateCompareCarResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        LogUtil.logValue(MODULE_COMPARE, "removeCompareCar fail: " + carID);
                        // 发出更新比车状态事件
                        EventDispatcher.post(new CompareEvent(source, carID, false, false));
                    }

                    public void handleResponse(OperateCompareCarResponse response) {
                        if (response != null && response.isSuccess()) {
                            LogUtil.logValue(MODULE_COMPARE, "removeCompareCar success: " + carID);
                            // 比车本地表对Sold状态有特殊处理，不进行整列表删除
                            if (TextUtils.equals(carID, ALL_CARS_KEY)) {
                                // A successful clear removes only the entries whose sold flag is
                                // true and keeps the rest. For example, if A is cached as sold and
                                // B as unsold, only B remains afterwards.
                                Iterator<Map.Entry<String, ComparedCar>> it =
                                        comparedCars.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, ComparedCar> item = it.next();
                                    if (item.getValue().sold) {
                                        it.remove();
                                    }
                                }
                            } else {
                                // A single removal drops the entry whatever its sold flag is.
                                comparedCars.remove(carID);
                            }
                            // 发出更新比车状态事件
                            EventDispatcher.post(new CompareEvent(source, carID, false, true));
                        } else {
                            LogUtil.logValue(MODULE_COMPARE, "removeCompareCar fail: " + carID);
                            // 发出更新比车状态事件
                            EventDispatcher.post(new CompareEvent(source, carID, false, false));
                        }
                    }
                });
        return true;
    }

    /**
     * 待比较车操作事件的发出来源
     */
    public enum CompareSource {
        /**
         * Passed unchanged into every CompareEvent of the operation it started.
         */
        DETAIL_PAGE,
        CAR_LIST,
        COMPARE_LIST
    }

    @NoProguard
    public class FetchCompareCarsResponse extends BaseResponse implements ValidatableModel {

        /**
         * Null fails checkModelDataVaild, and syncComparedCars then drops the whole response.
         */
        public List<ComparedCar> comparisons;

        @Override
        public boolean checkModelDataVaild() {
            return comparisons != null;
        }
    }

    @NoProguard
    public class FetchCompareCarsDetailResponse extends BaseResponse {
        /**
         * Compared cars and scan records arrive in separate lists, and fetchComparedCarsDetail
         * merges them in that order.
         */
        public List<CompareCarDetail> comparisons;
        public List<CompareCarDetail> scanrecord;
    }

    @NoProguard
    public class OperateCompareCarResponse extends BaseResponse {
        /**
         * Read only by addCompareCar, which needs it non-empty to count the add as a success.
         */
        public String action_id;
    }

    /**
     * Cache entry type; its validation needs both the ID and the action_id to be non-empty.
     */
    @NoProguard
    private static class ComparedCar implements ValidatableModel {
        public String id;
        public String action_id;
        public boolean sold;

        public ComparedCar(String carId, String actionId, boolean sold) {
            id = carId;
            action_id = actionId;
            this.sold = sold;
        }

        @Override
        public boolean checkModelDataVaild() {
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(action_id);
        }
    }

    @NoProguard
    public static class CompareCarDetail extends ComparedCar implements ValidatableModel {

        public String city;
        public double mileage;
        public double sold_price;
        public String licensed_date;
        /**
         * fetchComparedCarsDetail sets this to TYPE_COMPARISONS or TYPE_SCAN_RECORDS before
         * validation, overwriting whatever it held.
         */
        public int type;
        public String grade;
        public String search_image_url;
        public double price;
        public double discount;
        public double refer_price;
        public String brand;
        public int urgent_sale;
        public String title;
        public int weight;
        @Nullable
        public List<CarTag> tags;

        public CompareCarDetail(String carId, String actionId, boolean sold) {
            super(carId, actionId, sold);
        }

        @Override
        public boolean checkModelDataVaild() {
            // Every condition must hold: non-empty ID, brand, image URL and licensed date, a price
            // above zero, and a non-empty action_id unless the type differs from TYPE_COMPARISONS.
            // For example, a scan record with price 0 fails, while one with an empty action_id and
            // everything else present passes.
            return !TextUtils.isEmpty(id) && ((type != TYPE_COMPARISONS
                    || !TextUtils.isEmpty(action_id))) && !TextUtils.isEmpty(brand) &&
                    !TextUtils.isEmpty(search_image_url) && !TextUtils.isEmpty(licensed_date) &&
                    price > 0;
        }
    }

    /**
     * Stored in pendingOperations; the code checks only whether its key is present.
     */
    private static class PendingOperation {
        public String carId;
        public boolean added;
    }

    private class LoginStateListener {
        public void onEventMainThread(LoginEvent loginEvent) {
            // Login triggers a full resync. Logout empties the cache at once and posts
            // CompareEmptyItem without any request; operations already running keep their pending
            // markers until they terminate.
            if (loginEvent.isLogin) {
                // 获取最新的比车列表
                LogUtil.logValue(MODULE_COMPARE, "Login in, begin updateComparedCars");
                syncComparedCars();
            } else {
                comparedCars.clear();
                LogUtil.logValue(MODULE_COMPARE,
                        "Login out, clear compare cache,Send CompareCarsChangeEvent");
                EventDispatcher.post(new CompareEmptyItem());
            }
        }
    }
}
