/*
 * Singleton that turns the sell and inspection forms into request maps and sends them, fetches
 * district and street data, and publishes the sell banner and sell count as SellState snapshots.
 * The constructor first loads a cached banner, then subscribes to BannerRepository and takes the
 * first banner at position 6. It saves that banner when the image changes or none is found. The
 * count lives in ConfPrefs and the banner in DataManager. Every save emits a fresh SellState
 * pairing the newest value with the stored other one, so observers always see both together.
 */
package com.zaldevan.carapp.data.sell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.data.banner.rawdata.RawBanner;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

import rx.functions.Func1;
import rx.Subscriber;

public class SellRepository {

    /**
     * 特殊检测时间标识。
     */
    public static final String SPECIAL_TIME_FLAG = "1";

    private static final String LOG_TAG = "ZaldevanLog_SellRepository";

    /**
     * Request field names; the KEY_SELL_* ones further down are storage keys instead.
     */
    private static final String KEY_BRAND = "brand";
    private static final String KEY_CAR_SERIES = "car_series";
    private static final String KEY_CAR_MODEL = "car_model";
    private static final String KEY_LICENSED_YEAR = "licensed_year";
    private static final String KEY_LICENSED_MONTH = "licensed_month";
    private static final String KEY_INSPECT_CITY = "inspect_city";
    private static final String KEY_CITY = "city";
    private static final String KEY_LICENSED_CITY = "licensed_city";
    private static final String KEY_MILEAGE = "mileage";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_TRANSFER_TIMES = "transfer_times";
    private static final String KEY_LAST_TRANSFER_DATE = "last_transfer_date";
    private static final String KEY_CAR_CONDITION = "car_condition";
    private static final String KEY_MODEL_ID = "model_id";
    private static final String KEY_TUANCHE_BRAND_ID = "tuanche_brand_id";
    private static final String KEY_TUANCHE_SERIES_ID = "tuanche_series_id";
    private static final String KEY_PLAN = "plan";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";

    private static final String KEY_ZOOM = "zoom";
    /**
     * Sent with every inspection submission, never varied.
     */
    private static final String ZOOM_LEVEL = "3";

    private static final String KEY_INSPECT_DATETIME = "inspect_datetime";
    private static final String KEY_SPECIAL_INSPECT_TIME = "special_inspect_time";
    private static final String KEY_INSPECT_DISTRICT = "inspect_district";
    private static final String KEY_INSPECT_STREET = "inspect_street";
    private static final String KEY_INSPECT_ADDRESS = "inspect_address";

    private static final String KEY_SELL_BANNER = "sell_sell_banner";
    private static final String KEY_SELL_COUNT = "sell_sell_count";

    /**
     * Raw banners whose banner_pos equals this value feed the sell banner; the first match wins.
     */
    private static final int BANNER_POSITION = 6;

    /**
     * Created at class initialization, so both banner loads in the constructor start when the
     * class is first used.
     */
    private static SellRepository INSTANCE = new SellRepository();

    /**
     * Latest sell banner. It stays null until the cache or network supplies one, and becomes null
     * again when the network list has none at the position.
     */
    @Nullable
    private SellBanner banner;
    /**
     * Replays the last snapshot to new observers. Nothing is emitted until the first save of
     * banner or count.
     */
    private rx.subjects.BehaviorSubject<SellState> sellStateSubject = rx.subjects.BehaviorSubject.create();

    private SellRepository() {
        // 先读一次缓存的banner。
        DataManager.getInstance().<SellBanner>get(KEY_SELL_BANNER, SellBanner.class)
                .onTerminateDetach()
                .subscribe(new Subscriber<DataEntry<SellBanner>>() {
                    @Override
                    public void onNext(DataEntry<SellBanner> entry) {
                        onBannerLoaded(entry);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    public void onBannerLoaded(DataEntry<SellBanner> entry) {
                        // The cached banner is applied only while nothing is set, so a network
                        // banner saved first is not overwritten by the older cache. This load does
                        // not emit a SellState.
                        if (entry != null && banner == null) {
                            banner = entry.content;
                        }
                    }
                });
        BannerRepository.getInstance().getBanners()
                .subscribe(new Subscriber<RawBannerData>() {
                    @Override
                    public void onNext(RawBannerData data) {
                        onBannersLoaded(data);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    public void onBannersLoaded(RawBannerData data) {
                        // A failed or missing banner response leaves the current banner untouched.
                        if (data == null || !data.isSuccess()) {
                            return;
                        }
                        SellBanner banner = null;
                        if (!CollectionUtils.isEmpty(data.banners)) {
                            RawBanner r = null;
                            for (RawBanner rawBanner : data.banners) {
                                if (rawBanner.banner_pos == BANNER_POSITION) {
                                    r = rawBanner;
                                    break;
                                }
                            }
                            if (null != r) {
                                banner = new SellBanner(r.motion_id, r.img_url);
                            }
                        }
                        // Saves when no position-6 banner was found (storing null and clearing
                        // observers), when no banner is held yet, or when the image URL differs.
                        // Example: held URL A with new URL A skips the save; new URL B saves and
                        // emits.
                        if (banner == null || SellRepository.this.banner == null
                                || !TextUtils.equals(SellRepository.this.banner.getImgUrl(), banner.getImgUrl())) {
                            saveSellBanner(banner);
                        }
                    }
                });
    }

    public static SellRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 提交补充信息。
     *
     * @param params 配置类。
     * @return 上传信息的响应Observable。
     */
    public rx.Observable<SellExtraResponse> submitSellInfo(SellParams params) {
        // Only non-empty values are included; the resulting map is logged, then sent.
        Map<String, String> map = buildSellParams(params);
        LogUtil.logValue(LOG_TAG, "submitExtraInfo param = " + map);
        return ApiUrls.request(ApiUrls.c1ExtraUrl,
                map, null, 1, SellExtraResponse.class);
    }

    @NonNull
    private Map<String, String> buildSellParams(@NonNull SellParams params) {
        Map<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(params.getBrand())) {
            map.put(KEY_BRAND, params.getBrand());
        }
        if (!TextUtils.isEmpty(params.getCarSeries())) {
            map.put(KEY_CAR_SERIES, params.getCarSeries());
        }
        if (!TextUtils.isEmpty(params.getCarModel())) {
            map.put(KEY_CAR_MODEL, params.getCarModel());
        }
        // -1 marks an unset id; any other value, 0 included, is sent.
        if (params.getModelId() != -1) {
            map.put(KEY_MODEL_ID, String.valueOf(params.getModelId()));
        }
        if (!TextUtils.isEmpty(params.getMobileNumber())) {
            map.put(KEY_MOBILE_NUMBER, params.getMobileNumber());
        }
        if (!TextUtils.isEmpty(params.getLicensedYear())) {
            map.put(KEY_LICENSED_YEAR, params.getLicensedYear());
        }
        if (!TextUtils.isEmpty(params.getLicensedMonth())) {
            map.put(KEY_LICENSED_MONTH, params.getLicensedMonth());
        }
        if (!TextUtils.isEmpty(params.getInspectCity())) {
            map.put(KEY_INSPECT_CITY, params.getInspectCity());
        }
        // When flagged, licensed_city takes the inspect city even if getLicensedCity has a value.
        // Example: flag true, inspect "上海", licensed "北京" sends licensed_city=上海.
        if (params.isLicensedInInspectCity()) {
            if (!TextUtils.isEmpty(params.getInspectCity())) {
                map.put(KEY_LICENSED_CITY, params.getInspectCity());
            }
        } else if (!TextUtils.isEmpty(params.getLicensedCity())) {
            map.put(KEY_LICENSED_CITY, params.getLicensedCity());
        }
        if (!TextUtils.isEmpty(params.getTransferTimes())) {
            map.put(KEY_TRANSFER_TIMES, params.getTransferTimes());
        }
        if (!TextUtils.isEmpty(params.getLastTransferDate())) {
            map.put(KEY_LAST_TRANSFER_DATE, params.getLastTransferDate());
        }
        if (!TextUtils.isEmpty(params.getCarCondition())) {
            map.put(KEY_CAR_CONDITION, params.getCarCondition());
        }
        if (!TextUtils.isEmpty(params.getMileage())) {
            map.put(KEY_MILEAGE, params.getMileage());
        }
        if (!TextUtils.isEmpty(params.getPlan())) {
            map.put(KEY_PLAN, params.getPlan());
        }
        if (params.getTuancheBrandId() != -1) {
            map.put(KEY_TUANCHE_BRAND_ID, String.valueOf(params.getTuancheBrandId()));
        }
        if (params.getTuancheSeriesId() != -1) {
            map.put(KEY_TUANCHE_SERIES_ID, String.valueOf(params.getTuancheSeriesId()));
        }
        return map;
    }

    /**
     * 提交预约检测信息。
     *
     * @param inspectInfo 需要的参数信息。
     * @return 上传信息的响应Observable
     */
    public rx.Observable<BaseResponse> submitDirectInspectInfo(InspectInfo inspectInfo) {
        Map<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(inspectInfo.getMobileNumber())) {
            map.put(KEY_MOBILE_NUMBER, inspectInfo.getMobileNumber());
        }

        // A special time sends the flag "1" and omits inspect_datetime even if one was chosen.
        if (inspectInfo.isSpecialInspectTime()) {
            map.put(KEY_SPECIAL_INSPECT_TIME, SPECIAL_TIME_FLAG);
        } else {
            if (!TextUtils.isEmpty(inspectInfo.getInspectDatetime())) {
                map.put(KEY_INSPECT_DATETIME, inspectInfo.getInspectDatetime());
            }
        }

        if (!TextUtils.isEmpty(inspectInfo.getDistrict())) {
            map.put(KEY_INSPECT_DISTRICT, inspectInfo.getDistrict());
        }
        if (!TextUtils.isEmpty(inspectInfo.getStreet())) {
            map.put(KEY_INSPECT_STREET, inspectInfo.getStreet());
        }
        if (!TextUtils.isEmpty(inspectInfo.getAddress())) {
            map.put(KEY_INSPECT_ADDRESS, inspectInfo.getAddress());
        }
        // Always put, unlike the other fields, since the interface declares the city non-null.
        map.put(KEY_INSPECT_CITY, inspectInfo.getInspectCity());

        // Both must be non-negative to be sent. For example, lng 116.4 and lat 39.9 are sent, but
        // a negative value in either drops both fields.
        if (inspectInfo.getLng() >= 0 && inspectInfo.getLat() >= 0) {
            map.put(KEY_LNG, String.valueOf(inspectInfo.getLng()));
            map.put(KEY_LAT, String.valueOf(inspectInfo.getLat()));
        }

        map.put(KEY_ZOOM, ZOOM_LEVEL);
        LogUtil.logValue(LOG_TAG, "submitDirectInspectInfo = " + map);
        return ApiUrls.request(ApiUrls.c1ExtraUrl,
                map, null, 1, BaseResponse.class);
    }

    /**
     * 获取区域和街道。
     *
     * @return 返回一个 Observable，返回区域和街道的数据
     */
    public rx.Observable<DistrictStreetResponse> fetchDistrictStreets(String city) {
        Map<String, String> params = new ArrayMap<>();
        params.put(KEY_CITY, city);
        // Null or unsuccessful responses are filtered out, so subscribers receive only successful
        // data. An unsuccessful reply produces no item rather than an error.
        return ApiUrls.request(ApiUrls.districtStreetUrl, params, null,
                0, DistrictStreetResponse.class)
                .filter(new Func1<DistrictStreetResponse, Boolean>() {
                    @Override
                    public Boolean call(DistrictStreetResponse response) {
                        return response != null && response.isSuccess();
                    }
                });
    }

    /**
     * 保存卖车数。
     */
    public void saveSellCount(int count) {
        // Persisted first, then emitted with the banner currently held.
        ConfPrefs.putInt(KEY_SELL_COUNT, count);
        sellStateSubject.onNext(new SellState(banner, count));
    }

    /**
     * 获取卖车数。
     */
    public int getSellCount() {
        // Read from ConfPrefs on every call rather than kept in memory.
        return ConfPrefs.getInt(KEY_SELL_COUNT);
    }

    public void saveSellBanner(@Nullable SellBanner banner) {
        // Null is accepted; it is stored and emitted, which clears the banner for observers.
        this.banner = banner;
        DataManager.getInstance().put(KEY_SELL_BANNER, banner);
        // The count comes from prefs, so the snapshot pairs the new banner with the persisted
        // count.
        sellStateSubject.onNext(new SellState(this.banner, getSellCount()));
    }

    /**
     * 监听卖车状态。
     */
    @UiThread
    @NonNull
    public rx.Observable<SellState> observeSellState() {
        // onTerminateDetach releases the observer's references once it unsubscribes.
        return sellStateSubject.asObservable().onTerminateDetach();
    }
}
