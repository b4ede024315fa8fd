package com.zaldevan.carapp.data.list;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.guide.GuideDocUseCase;
import com.zaldevan.carapp.model.CarModel;
import com.zaldevan.carapp.model.response.CarRankResponse;
import com.zaldevan.carapp.model.response.TempCarListResponse;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.c.o;
import rx.c.p;
import rx.d_2;

/**
 * 当前城市车源分页
 */
public class CarListPager {

    private static final String REQUEST_TAG = "list_car_request";

    /**
     * 附近搜索（显示，非全国搜索）
     */
    private boolean nearbyMode = false;

    @NonNull
    private final List<CarItem> cityCars = new ArrayList<>();
    @NonNull
    private final List<CarItem> nearbyCars = new ArrayList<>();
    private final List<CarItem> relatedCars = new ArrayList<>();

    // 已加载的相同车辆
    @NonNull
    private final Set<String> cityCarIds = new HashSet<>();
    private final Set<String> nearbyCarIds = new HashSet<>();

    public d_2<CarRankResult> loadCarsWithRank(@NonNull final Map<String, String> params) {
        // Clears every list and id set, so a new ranked search starts from page zero.
        reset();

        return d_2.c(
                loadCityPage(params),
                CarListApi.fetchCarRank(params),
                new p<PageResult, CarRankResponse, CarRankResult>() {

                    public CarRankResult a(final PageResult pageResult,
                                                    final CarRankResponse rankResponse) {
                        return new CarRankResult(rankResponse, pageResult);
                    }

                });
    }

    public d_2<PageResult> loadMore(final Map<String, String> params) {
        // The offset counts kept cars, not received ones. For example, 20 received with 2
        // duplicate ids gives 18 kept, so the next start is 18.
        params.put("start", String.valueOf(nearbyMode ? nearbyCars.size() : cityCars.size()));

        return nearbyMode ? requestNearbyPage(params) : loadCityPage(params);
    }

    /**
     * - 请求失败或当前城市未加载完毕，直接返回当前城市结果
     * - 当前城市已加载完毕且处于附近搜索，同时加载附近城市数据和相关车辆
     * - 当前城市已加载完毕且不处于附近搜索，只加载相关车辆
     */
    private d_2<PageResult> loadCityPage(@NonNull final Map<String, String> params) {
        return requestCityPage(params)

                // 当前城市的数据已经加载完毕，判断是否需要加载相关车辆
                .n(new o<PageResult, d_2<PageResult>>() {

                    public d_2<PageResult> a(final PageResult result) {
                        final d_2<PageResult> resultDelivered;

                        if (!result.getSuccess() || !result.getReachedEnd()) {
                            // 请求失败或当前城市未加载完毕
                            resultDelivered = d_2.b(result);
                        } else {
                            // nearbyMode was just recomputed by requestCityPage while it built
                            // this result, so it reflects this last city page.
                            if (nearbyMode) {
                                final Map<String, String> nearParams = new ArrayMap<>();
                                final Map<String, String> relatedParams = new ArrayMap<>();

                                nearParams.putAll(params);
                                // The nearby list is a separate sequence, so it starts from 0
                                // instead of the city offset.
                                nearParams.put("start", String.valueOf(0));

                                relatedParams.putAll(params);
                                // "rows" is removed so the related request carries no page size
                                // from the city query.
                                relatedParams.remove("rows");
                                relatedParams.put("start", String.valueOf(0));

                                resultDelivered = d_2.c(
                                            requestNearbyPage(nearParams),
                                            requestRelatedCars(relatedParams),
                                            new p<PageResult, TempCarListResponse, PageResult>() {

                                                public PageResult a(
                                                        final PageResult nearResult,
                                                        final TempCarListResponse relatedResult) {

                                                    // The related response is dropped here. Its data
                                                    // reaches callers only through relatedCars, filled
                                                    // in requestRelatedCars.
                                                    return nearResult;
                                                }

                                            });
                            } else {
                                final Map<String, String> relatedParams = new ArrayMap<>();

                                relatedParams.putAll(params);
                                relatedParams.remove("rows");
                                relatedParams.put("start", String.valueOf(0));

                                resultDelivered = requestRelatedCars(relatedParams)
                                        .r(new o<TempCarListResponse, PageResult>() {

                                            public PageResult a(final TempCarListResponse response) {
                                                // The city result is passed on unchanged once
                                                // related cars are stored.
                                                return result;
                                            }

                                        });
                            }
                        }

                        return resultDelivered;
                    }

                })

                .v();
    }

    private d_2<TempCarListResponse> requestRelatedCars(final Map<String, String> params) {
        return CarListApi.getInstance().fetchRelatedCars(params)
                .r(new o<TempCarListResponse, TempCarListResponse>() {

                    public TempCarListResponse a(final TempCarListResponse response) {
                        if (response != null && response.isSuccess()) {
                            // The list is replaced only on a successful response. A success with
                            // null docs leaves it empty, and a failure keeps the previous list.
                            relatedCars.clear();

                            if (response.getDocs() != null) {
                                relatedCars.addAll(CarItem.createList(
                                        response.getDocs()));
                            }
                        }

                        return response;
                    }

                });
    }

    private d_2<PageResult> requestCityPage(@NonNull final Map<String, String> params) {
        return CarListApi.getInstance().fetchCarListForCity(params, REQUEST_TAG)
                .c(new rx.c.c<TempCarListResponse>() {

                    @Override
                    public void a(final TempCarListResponse response) {
                        // The search is tracked for every response, including null or failed ones.
                        SearchTracker.trackSearch(response, params);

                        if (response != null && response.isSuccess()) {
                            GuideDocUseCase.getInstance().setDefaultCity(
                                    response.repeated_doc);
                        }
                    }

                })
                .r(new o<TempCarListResponse, PageResult>() {

                    @Override
                    public PageResult a(final TempCarListResponse response) {
                        final boolean success = response != null && response.isSuccess();
                        final boolean reachedEnd;

                        if (success) {
                            final List<CarItem> cars = toCars(response, true);

                            // 仅添加不重复车辆
                            for (final CarItem car : cars) {
                                // Ids are de-duplicated across all pages since the last reset.
                                if (!cityCarIds.contains(car.getId())) {
                                    cityCarIds.add(car.getId());
                                    cityCars.add(car);
                                }
                            }

                            // This uses the raw page size before duplicates are dropped, so a full
                            // page of 20 repeats is not the end. The threshold stays 20 even if
                            // the caller passes a different "rows".
                            reachedEnd = cars.size() < 20;

                            // Recomputed on every successful city page. It is only true after the
                            // final page, and only when a single concrete city applies.
                            nearbyMode = reachedEnd && hasCityFilter();
                        } else {
                            // A failed page leaves nearbyMode and the lists untouched.
                            reachedEnd = false;
                        }

                        return new PageResult(success, reachedEnd);
                    }

                })
                .v();
    }

    private d_2<PageResult> requestNearbyPage(final Map<String, String> params) {
        return CarListApi.getInstance().fetchCarList(params, REQUEST_TAG)
                .c(new rx.c.c<TempCarListResponse>() {

                    @Override
                    public void a(final TempCarListResponse response) {
                        SearchTracker.trackSearch(response, params);

                        if (response != null && response.isSuccess()) {
                            GuideDocUseCase.getInstance().setDefaultCity(
                                    response.repeated_doc);
                        }
                    }

                })
                .r(new o<TempCarListResponse, PageResult>() {

                    @Override
                    public PageResult a(final TempCarListResponse response) {
                        final boolean success = response != null && response.isSuccess();
                        List<CarItem> cars = null;

                        if (success) {
                            cars = toCars(response, false);

                            // 仅添加不重复车辆
                            for (final CarItem car : cars) {
                                if (!nearbyCarIds.contains(car.getId())) {
                                    nearbyCarIds.add(car.getId());
                                    nearbyCars.add(car);
                                }
                            }
                        }

                        // A failed nearby request reports reachedEnd true, because cars stays
                        // null.
                        return new PageResult(success, cars == null
                                || cars.size() < 20);
                    }

                })
                .v();
    }

    @NonNull
    private List<CarItem> toCars(
            @NonNull final TempCarListResponse response, final boolean isCurrentCity) {
        // Null log_id and traffic become "" and are written into each model in place.
        final String log_id = response.getLog_id() == null ? "" : response.getLog_id();
        final String traffic = response.getTraffic() == null ? "" : response.getTraffic();
        final List<CarModel> carModelList = response.getDocs();

        if (carModelList != null) {
            for (final CarModel carModel : carModelList) {
                carModel.setLog_id(log_id);
                carModel.setTraffic(traffic);
                carModel.setIsCurrentCity(isCurrentCity);
            }
        }

        return CarItem.createList(carModelList);
    }

    private boolean hasCityFilter() {
        final FilterManager filterManager = FilterManager.getInstance();
        final String city;

        if (filterManager.hasFilterType(Filter.FilterType.FILTER_CITY)) {
            // More than one city filter counts as no single city, so nearby mode stays off.
            if (filterManager.countOfType(Filter.FilterType.FILTER_CITY) > 1) {
                return false;
            }

            city = filterManager.getFilterInfo(Filter.FilterType.FILTER_CITY).filterValue;
        } else {
            city = LocationUtil.getCityOrDefault();
        }

        // The "all cities" value also disables nearby mode.
        return !DisplayUtils.getString(R.string.city_default_all).equals(city);
    }

    private void reset() {
        nearbyMode = false;

        cityCars.clear();
        nearbyCars.clear();

        cityCarIds.clear();
        nearbyCarIds.clear();

        relatedCars.clear();
    }

    @NonNull
    public List<CarItem> getCityCars() {
        // Returns the live list, which later pages keep appending to.
        return cityCars;
    }

    @NonNull
    public List<CarItem> getNearbyCars() {
        return nearbyCars;
    }

    public List<CarItem> getRelatedCars() {
        return relatedCars;
    }

}
