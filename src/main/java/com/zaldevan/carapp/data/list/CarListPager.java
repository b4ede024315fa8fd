/*
 * Pages through car search results for the current city and, once that city runs out, through
 * nearby cities, collecting the cars into lists that the UI reads back through the getters.
 * loadCarsWithRank starts a fresh search: it resets all state and zips the first city page with
 * the rank request. loadMore then asks the active source for its next page, using the number of
 * cars already kept as the start offset. When a city page comes back short, the pager also fetches
 * related cars, and it switches to nearby mode if a single concrete city is in effect. The lists,
 * id sets and mode flag are shared by all these response callbacks.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.guide.GuideDocUseCase;
import com.zaldevan.carapp.model.CarInfo;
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

import rx.functions.Func1;
import rx.functions.Func2;
import rx.Observable;

/**
 * 当前城市车源分页
 */
public class CarListPager {

    /**
     * City and nearby pages share this tag, so starting either one cancels a pending page of the
     * other.
     */
    private static final String REQUEST_TAG = "list_car_request";

    /**
     * 附近搜索（显示，非全国搜索）
     */
    private boolean nearbyMode = false;

    /**
     * Holds the cars kept from city pages in the order they arrived. Its size is the start offset
     * for the next city page.
     */
    @NonNull
    private final List<CarItem> cityCars = new ArrayList<>();
    @NonNull
    private final List<CarItem> nearbyCars = new ArrayList<>();
    /**
     * Replaced as a whole on each successful related-cars response, not appended to.
     */
    private final List<CarItem> relatedCars = new ArrayList<>();

    // 已加载的相同车辆
    @NonNull
    private final Set<String> cityCarIds = new HashSet<>();
    /**
     * Ids seen in nearby pages. This set is kept apart from cityCarIds, so the same car can appear
     * in both lists.
     */
    private final Set<String> nearbyCarIds = new HashSet<>();

    /**
     * reset runs before either request is built, so the previous search's cars are dropped and the
     * new ones fill empty lists. zip emits only after both the city page and the rank response
     * have arrived. An error from either one fails the combined Observable.
     */
    public Observable<CarRankResult> loadCarsWithRank(@NonNull final Map<String, String> params) {
        reset();

        return Observable.zip(
                loadCityPage(params),
                CarListApi.fetchCarRank(params),
                new Func2<PageResult, CarRankResponse, CarRankResult>() {

                    public CarRankResult call(final PageResult pageResult,
                                                    final CarRankResponse rankResponse) {
                        return new CarRankResult(rankResponse, pageResult);
                    }

                });
    }

    public Observable<PageResult> loadMore(final Map<String, String> params) {
        // The offset is the number of unique cars kept so far. For example, after 20 city cars the
        // next request carries start=20. This writes into the caller's map.
        params.put("start", String.valueOf(nearbyMode ? nearbyCars.size() : cityCars.size()));

        // nearbyMode is set by the last city page. Once it is true, every later loadMore goes to
        // the nearby endpoint until reset.
        return nearbyMode ? requestNearbyPage(params) : loadCityPage(params);
    }

    /**
     * - 请求失败或当前城市未加载完毕，直接返回当前城市结果
     * - 当前城市已加载完毕且处于附近搜索，同时加载附近城市数据和相关车辆
     * - 当前城市已加载完毕且不处于附近搜索，只加载相关车辆
     */
    private Observable<PageResult> loadCityPage(@NonNull final Map<String, String> params) {
        return requestCityPage(params)

                // 当前城市的数据已经加载完毕，判断是否需要加载相关车辆
                .flatMap(new Func1<PageResult, Observable<PageResult>>() {

                    public Observable<PageResult> call(final PageResult result) {
                        final Observable<PageResult> resultDelivered;

                        // A failed page, or one that did not end the city, is passed on unchanged
                        // and no further request is made.
                        if (!result.getSuccess() || !result.getReachedEnd()) {
                            // 请求失败或当前城市未加载完毕
                            resultDelivered = Observable.just(result);
                        } else {
                            // requestCityPage's map step has already set nearbyMode from this same
                            // response, so the flag reflects the page that ended the city.
                            if (nearbyMode) {
                                final Map<String, String> nearParams = new ArrayMap<>();
                                final Map<String, String> relatedParams = new ArrayMap<>();

                                // Copies are used so the nearby and related requests both start at
                                // 0 while the caller's map keeps its city offset.
                                nearParams.putAll(params);
                                nearParams.put("start", String.valueOf(0));

                                relatedParams.putAll(params);
                                // fetchRelatedCars adds no rows default, so the related request is
                                // sent without a row count.
                                relatedParams.remove("rows");
                                relatedParams.put("start", String.valueOf(0));

                                // zip waits for both responses. Related cars are only stored as a
                                // side effect, and the caller receives the nearby page's result,
                                // so its reachedEnd describes the nearby list.
                                resultDelivered = Observable.zip(
                                            requestNearbyPage(nearParams),
                                            requestRelatedCars(relatedParams),
                                            new Func2<PageResult, TempCarListResponse, PageResult>() {

                                                public PageResult call(
                                                        final PageResult nearResult,
                                                        final TempCarListResponse relatedResult) {

                                                    return nearResult;
                                                }

                                            });
                            } else {
                                final Map<String, String> relatedParams = new ArrayMap<>();

                                relatedParams.putAll(params);
                                relatedParams.remove("rows");
                                relatedParams.put("start", String.valueOf(0));

                                // The city result is passed on once the related cars are stored,
                                // so the caller still sees reachedEnd=true for the city.
                                resultDelivered = requestRelatedCars(relatedParams)
                                        .map(new Func1<TempCarListResponse, PageResult>() {

                                            public PageResult call(final TempCarListResponse response) {
                                                return result;
                                            }

                                        });
                            }
                        }

                        return resultDelivered;
                    }

                })

                .onTerminateDetach();
    }

    /**
     * Stores the related cars as the response passes through and returns the response unchanged. A
     * failed or null response leaves the previous relatedCars in place.
     */
    private Observable<TempCarListResponse> requestRelatedCars(final Map<String, String> params) {
        return CarListApi.getInstance().fetchRelatedCars(params)
                .map(new Func1<TempCarListResponse, TempCarListResponse>() {

                    public TempCarListResponse call(final TempCarListResponse response) {
                        if (response != null && response.isSuccess()) {
                            relatedCars.clear();

                            // A successful response with null docs still clears the list and
                            // leaves it empty.
                            if (response.getDocs() != null) {
                                relatedCars.addAll(CarItem.createList(
                                        response.getDocs()));
                            }
                        }

                        return response;
                    }

                });
    }

    private Observable<PageResult> requestCityPage(@NonNull final Map<String, String> params) {
        return CarListApi.getInstance().fetchCarListForCity(params, REQUEST_TAG)
                .doOnNext(new rx.functions.Action1<TempCarListResponse>() {

                    @Override
                    public void call(final TempCarListResponse response) {
                        // Tracking runs for every response, null or failed ones included, before
                        // the cars are converted.
                        SearchTracker.trackSearch(response, params);

                        if (response != null && response.isSuccess()) {
                            GuideDocUseCase.getInstance().setDefaultCity(
                                    response.repeated_doc);
                        }
                    }

                })
                .map(new Func1<TempCarListResponse, PageResult>() {

                    @Override
                    public PageResult call(final TempCarListResponse response) {
                        final boolean success = response != null && response.isSuccess();
                        final boolean reachedEnd;

                        if (success) {
                            // These cars are marked as current-city entries before duplicates are
                            // dropped.
                            final List<CarItem> cars = toCars(response, true);

                            // 仅添加不重复车辆
                            for (final CarItem car : cars) {
                                // A car repeated across pages is kept once, at the position where
                                // it first appeared.
                                if (!cityCarIds.contains(car.getId())) {
                                    cityCarIds.add(car.getId());
                                    cityCars.add(car);
                                }
                            }

                            // The end test counts the cars in this response before duplicates are
                            // dropped, matching the default 20-row page. For example, 13 cars ends
                            // the city, but 20 cars with 5 duplicates does not.
                            reachedEnd = cars.size() < 20;

                            // Nearby mode starts only when the city is exhausted and hasCityFilter
                            // finds one concrete city. A failed page leaves the previous mode
                            // untouched.
                            nearbyMode = reachedEnd && hasCityFilter();
                        } else {
                            // A failure is reported as not at the end, so loadCityPage passes it
                            // straight through without starting the nearby or related requests.
                            reachedEnd = false;
                        }

                        return new PageResult(success, reachedEnd);
                    }

                })
                .onTerminateDetach();
    }

    private Observable<PageResult> requestNearbyPage(final Map<String, String> params) {
        return CarListApi.getInstance().fetchCarList(params, REQUEST_TAG)
                .doOnNext(new rx.functions.Action1<TempCarListResponse>() {

                    @Override
                    public void call(final TempCarListResponse response) {
                        SearchTracker.trackSearch(response, params);

                        if (response != null && response.isSuccess()) {
                            GuideDocUseCase.getInstance().setDefaultCity(
                                    response.repeated_doc);
                        }
                    }

                })
                .map(new Func1<TempCarListResponse, PageResult>() {

                    @Override
                    public PageResult call(final TempCarListResponse response) {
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

                        // A failed nearby page leaves cars null and so reports reachedEnd=true,
                        // unlike the city path. A successful page ends the list when it has fewer
                        // than 20 cars.
                        return new PageResult(success, cars == null
                                || cars.size() < 20);
                    }

                })
                .onTerminateDetach();
    }

    @NonNull
    private List<CarItem> toCars(
            @NonNull final TempCarListResponse response, final boolean isCurrentCity) {
        // A null log id or traffic value becomes an empty string before it is written onto each
        // car.
        final String log_id = response.getLog_id() == null ? "" : response.getLog_id();
        final String traffic = response.getTraffic() == null ? "" : response.getTraffic();
        final List<CarInfo> carModelList = response.getDocs();

        // The response's own CarInfo objects are changed in place before the item list is built
        // from them.
        if (carModelList != null) {
            for (final CarInfo carModel : carModelList) {
                carModel.setLog_id(log_id);
                carModel.setTraffic(traffic);
                carModel.setIsCurrentCity(isCurrentCity);
            }
        }

        return CarItem.createList(carModelList);
    }

    /**
     * Returns false when more than one city filter is set. Otherwise it takes the single filter's
     * value or, with no filter, the located city, and returns true only if that city differs from
     * the city_default_all string resource.
     */
    private boolean hasCityFilter() {
        final FilterManager filterManager = FilterManager.getInstance();
        final String city;

        if (filterManager.hasFilterType(Filter.FilterType.FILTER_CITY)) {
            if (filterManager.countOfType(Filter.FilterType.FILTER_CITY) > 1) {
                return false;
            }

            city = filterManager.getFilterInfo(Filter.FilterType.FILTER_CITY).filterValue;
        } else {
            city = LocationUtil.getCityOrDefault();
        }

        return !DisplayUtils.getString(R.string.city_default_all).equals(city);
    }

    /**
     * Clears everything a previous search left behind, nearby mode included, so the loadMore
     * offsets restart at zero.
     */
    private void reset() {
        nearbyMode = false;

        cityCars.clear();
        nearbyCars.clear();

        cityCarIds.clear();
        nearbyCarIds.clear();

        relatedCars.clear();
    }

    /**
     * The getters return the live lists, which later responses go on changing.
     */
    @NonNull
    public List<CarItem> getCityCars() {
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
