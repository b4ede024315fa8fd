/*
 * Fetches the vehicle models of one car series and turns them into VehicleTypeItem rows, each
 * labelled with its model year. fetchVehicleTypes cancels any earlier request with the same tag,
 * then runs one network request. It keeps only successful responses that have models, splits them
 * into year groups, drops groups with no model list, and converts each group's models into items.
 * Every group appends to the same result list created for the call. The returned Observable
 * therefore emits that one list once per group, with more items each time; the last emission holds
 * every model.
 */
package com.zaldevan.carapp.data.vehicletype;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.fragment.vehicle.type.VehicleTypeItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 车型仓库类。
 */
public class VehicleTypeRepository {

    /**
     * Tag sent with every model request and passed to cancelRequests before each new fetch, so
     * starting a fetch for another series drops the one still in flight.
     */
    private static final String FETCH_TAG = "fetch_vehicle_type_list";

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile VehicleTypeRepository instance = null;

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static VehicleTypeRepository getInstance() {
        if (instance == null) {
            synchronized (VehicleTypeRepository.class) {
                if (instance == null) {
                    instance = new VehicleTypeRepository();
                }
            }
        }

        return instance;
    }

    @NoProguard
    public static class VehicleTypeResponse extends BaseResponse {
        public List<YearModelGroup> models;
    }

    @NoProguard
    public static class YearModelGroup {
        public int year;
        public List<ModelItem> model_list;
    }

    @NoProguard
    public static class ModelItem {
        public String model_name;
        public int model_id;
    }

    /**
     * Nothing runs until the returned Observable is subscribed, apart from the cancel call and
     * building the request, which happen immediately. If the response fails the first filter, the
     * stream completes without emitting anything.
     */
    public Observable<List<VehicleTypeItem>> fetchVehicleTypes(String seriesId) {
        // Created once per call and captured by the map step below, so models from every year
        // group pile up in this one list.
        final List<VehicleTypeItem> result = new ArrayList<>();
        // Read once per call and appended to each year, so year 2015 becomes "2015" followed by
        // this string.
        final String suffix = DisplayUtils.getString(R.string.vehicle_type);
        // Must come before the new request is made, because the new request reuses the same tag.
        ApiUrls.cancelRequests(FETCH_TAG);

        Map<String, String> params = new HashMap<>();
        params.put("car_series", seriesId);

        Observable<VehicleTypeResponse> request = ApiUrls.request(ApiUrls.modelsUrl, params, FETCH_TAG, 0, VehicleTypeResponse.class);

        // A null response, one without models, or one whose isSuccess is false is dropped here, so
        // later steps can read models without null checks.
        return request.filter(new Func1<VehicleTypeResponse, Boolean>() {
            @Override
            public Boolean call(VehicleTypeResponse responseObj) {
                return responseObj != null && responseObj.models != null && responseObj.isSuccess();
            }
        })
                .flatMap(new Func1<VehicleTypeResponse, Observable<YearModelGroup>>() {
                    // Splits the response into one emission per year group.
                    @Override
                    public Observable<YearModelGroup> call(VehicleTypeResponse vehicleTypeResponse) {
                        return Observable.from(vehicleTypeResponse.models);
                    }
                })
                .filter(new Func1<YearModelGroup, Boolean>() {
                    // Skips null groups and groups with a null model list, which Observable.from
                    // could not iterate.
                    @Override
                    public Boolean call(YearModelGroup yearModelGroup) {
                        return yearModelGroup != null && yearModelGroup.model_list != null;
                    }
                })
                .map(new Func1<YearModelGroup, List<VehicleTypeItem>>() {

                    // The inner Observable over a list emits on the calling thread, so every model
                    // of the group is added to result before this returns. It returns the shared
                    // list itself, not a per-group copy.
                    @Override
                    public List<VehicleTypeItem> call(final YearModelGroup yearModelGroup) {
                        Observable.from(yearModelGroup.model_list)
                                .map(new Func1<ModelItem, VehicleTypeItem>() {
                                    @Override
                                    public VehicleTypeItem call(ModelItem modelItem) {
                                        // Each item copies the year, both as a number and as a
                                        // label, from its group, and the name and id from the
                                        // model.
                                        VehicleTypeItem info = new VehicleTypeItem();
                                        info.setYear(yearModelGroup.year);
                                        info.setYearLabel(yearModelGroup.year + suffix);
                                        info.setModelName(modelItem.model_name);
                                        info.setModelId(modelItem.model_id);
                                        return info;
                                    }
                                }).subscribe(new Subscriber<VehicleTypeItem>() {
                            // Appends to the list shared by all groups of this call.
                            @Override
                            public void onNext(VehicleTypeItem vehicleTypeItem) {
                                result.add(vehicleTypeItem);

                                LogUtil.log("VehicleTypeName:" + vehicleTypeItem.getName());
                            }

                            @Override
                            public void onCompleted() {

                            }

                            // A failure while converting a model stops this group's conversion
                            // here and does not reach the outer stream; items added before it stay
                            // in result.
                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                        // The same list object is returned for every group, so a subscriber that
                        // keeps an earlier emission sees it grow.
                        return result;
                    }
                });
    }

}
