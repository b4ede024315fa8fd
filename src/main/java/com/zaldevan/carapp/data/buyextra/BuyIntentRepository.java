/*
 * Builds and sends the purchase-intent request and keeps the user's last city, address and
 * coordinates in ConfPrefs. submitC2Extra checks four required values and maps the appointment
 * type to product and sub-product labels. It then adds the optional fields and saves city, address
 * and coordinates while building the request, before anyone subscribes. The getters read those
 * saved values back and fall back to the current location when nothing usable is stored.
 */
package com.zaldevan.carapp.data.buyextra;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

import rx.Observable;

/**
 * 描述: 处理和买车意向金相关的请求，手机号等数据的获取
 */
public class BuyIntentRepository {
    private static final String TAG = "BuyIntentRepository";

    // 业务类型相关参数
    private static final String PRODUCT_KEY = "product";

    private static final String SUB_PRODUCT_KEY = "sub_product";

    private static final String APPOINTMENT_PRODUCT = "预约";

    // 手机号相关参数
    private static final String PHONE_KEY = "phone";

    // 车辆ID相关参数
    private static final String CAR_ID_KEY = "car_id";

    // 看车城市相关参数
    private static final String LICENSED_CITY_KEY = "licensed_city";

    // 公共地址相关参数
    private static final String IS_LOCAL_INDEX_KEY = "is_local_index";

    private static final String COMMON_ADDRESS_KEY = "common_address";

    // 到店时间相关参数
    private static final String EXPECTED_APPOINTMENT_TIME_KEY = "expected_appointment_time";

    private static final String SPECIAL_APPOINTMENT_TIME_KEY = "special_appointment_time";
    /**
     * Boolean flags go to the server as the strings "1" and "0".
     */
    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    // 车辆价格
    private static final String PRICE_KEY = "price";

    /**
     * Fixed zoom value sent alongside the address coordinates.
     */
    private static final String ZOOM_LEVEL = "3";

    /**
     * Created eagerly at class load; the private constructor does nothing.
     */
    private static BuyIntentRepository INSTANCE = new BuyIntentRepository();

    private static final String LICENSED_CITY_PREF_KEY = "key_licensed_city";

    private static final String C2_ADDRESS_KEY = "key_c2_address";

    private static final String C2_LONGITUDE_KEY = "key_c2_address_longitude";

    private static final String C2_LATITUDE_KEY = "key_c2_address_latitude";

    public static BuyIntentRepository getInstance() {
        return INSTANCE;
    }

    private BuyIntentRepository() {
    }

    /**
     * 发起买车意向金提交的请求
     *
     * @param buyIntentParams 买车意向金的参数封装类
     * @return 操作结果的Observable
     */
    public Observable<BuyExtraResponse> submitC2Extra(
            @NonNull final BuyIntentParams buyIntentParams) {
        Observable<BuyExtraResponse> result;
        // 检测非空参数
        if (TextUtils.isEmpty(buyIntentParams.getPhone()) ||
                TextUtils.isEmpty(buyIntentParams.getCarId())
                || TextUtils.isEmpty(buyIntentParams.getLicensedCity())
                || TextUtils.isEmpty(buyIntentParams.getCommonAddress())) {
            LogUtil.logValue(TAG, "submitC2Extra error , param is not valid");
            // Observable.empty completes without emitting anything. When phone, car id, city or
            // address is empty, callers get neither a response nor an error.
            result = Observable.empty();
        } else {
            // 组装请求参数
            Map<String, String> param = new ArrayMap<>();

            String product = null;
            String subProduct = null;
            // Types 0, 2, 3 and 4 send the appointment product with a sub_product label. Type 1
            // sends only its own product with no sub_product. Any other value, for example 7,
            // sends just the appointment product.
            switch (buyIntentParams.getAppointmentType()) {
                case 0:
                    product = APPOINTMENT_PRODUCT;
                    subProduct = "预约看车";
                    break;
                case 1:
                    product = "砍价";
                    break;
                case 2:
                    product = APPOINTMENT_PRODUCT;
                    subProduct = "降价通知";
                    break;
                case 3:
                    product = APPOINTMENT_PRODUCT;
                    subProduct = "咨询";
                    break;
                case 4:
                    product = APPOINTMENT_PRODUCT;
                    subProduct = "礼包";
                    break;
                default:
                    product = APPOINTMENT_PRODUCT;
                    break;
            }
            param.put(PRODUCT_KEY, product);
            if (!TextUtils.isEmpty(subProduct)) {
                param.put(SUB_PRODUCT_KEY, subProduct);
            }
            if (!TextUtils.isEmpty(buyIntentParams.getPhone())) {
                param.put(PHONE_KEY, buyIntentParams.getPhone());
            }

            if (!TextUtils.isEmpty(buyIntentParams.getCarId())) {
                param.put(CAR_ID_KEY, buyIntentParams.getCarId());
            }

            if (!TextUtils.isEmpty(buyIntentParams.getLicensedCity())) {
                param.put(LICENSED_CITY_KEY, buyIntentParams.getLicensedCity());
                // The city is saved while the request is being built, so it is stored even if the
                // request is never subscribed or later fails.
                saveLicensedCity(buyIntentParams.getLicensedCity());
            }

            // is_local_index is always sent as "0"; the params' isLocalIndex value is not read
            // here.
            param.put(IS_LOCAL_INDEX_KEY, VALUE_FALSE);

            if (!TextUtils.isEmpty(buyIntentParams.getCommonAddress())) {
                param.put(COMMON_ADDRESS_KEY, buyIntentParams.getCommonAddress());
                saveC2Address(buyIntentParams.getCommonAddress());
                // Coordinates and the zoom level are sent only together with the address.
                // String.valueOf renders a latitude of 39.9 as "39.9".
                param.put("lat", String.valueOf(buyIntentParams.getLatitude()));
                param.put("lng", String.valueOf(buyIntentParams.getLongitude()));
                param.put("zoom", ZOOM_LEVEL);
                saveC2Longitude(buyIntentParams.getLongitude());
                saveC2Latitude(buyIntentParams.getLatitude());
            }

            // A special appointment sends "1" and leaves out expected_appointment_time. Otherwise
            // the request sends "0" plus the expected time when it is non-empty.
            if (buyIntentParams.isSpecialAppointment()) {
                param.put(SPECIAL_APPOINTMENT_TIME_KEY, VALUE_TRUE);
            } else {
                param.put(SPECIAL_APPOINTMENT_TIME_KEY, VALUE_FALSE);
                if (!TextUtils.isEmpty(buyIntentParams.getExpectedAppointmentTime())) {
                    param.put(EXPECTED_APPOINTMENT_TIME_KEY,
                            buyIntentParams.getExpectedAppointmentTime());
                }
            }
            if (!TextUtils.isEmpty(buyIntentParams.getPrice())) {
                param.put(PRICE_KEY, buyIntentParams.getPrice());
            }
            // 网络请求
            LogUtil.logValue("BuyIntentRepository" + "submitC2Extra param = ", param);
            // onTerminateDetach releases the subscriber reference once the request ends or is
            // unsubscribed.
            result = ApiUrls.request(ApiUrls.c2ExtraUrl, param, null,
                    1, BuyExtraResponse.class).onTerminateDetach();
        }
        return result;
    }

    /**
     * 保存所选的看车城市
     *
     * @param licensedCity 所选看车城市
     */
    public void saveLicensedCity(String licensedCity) {
        ConfPrefs.putString(LICENSED_CITY_PREF_KEY, licensedCity);
    }

    /**
     * 获取用户上次保存的看车城市
     *
     * @return 上次保存的看车城市
     */
    public String getSavedLicensedCity() {
        return ConfPrefs.getString(LICENSED_CITY_PREF_KEY);
    }

    /**
     * 保存地址选择成功的地址
     *
     * @param address 选择的地址
     */
    public void saveC2Address(String address) {
        ConfPrefs.putString(C2_ADDRESS_KEY, address);
    }

    /**
     * 保存c2地址选择成功的经度
     */
    private void saveC2Longitude(double longitude) {
        ConfPrefs.putDouble(C2_LONGITUDE_KEY, longitude);
    }

    /**
     * 保存c2地址选择成功的纬度
     */
    private void saveC2Latitude(double latitude) {
        ConfPrefs.putDouble(C2_LATITUDE_KEY, latitude);
    }

    /**
     * 获取默认地址，如果用户保存了地址选择，使用用户保存的地址，
     * 否则使用当前位置的地址
     *
     * @return 默认选择的地址
     */
    public String getC2Address() {
        String c2Address = ConfPrefs.getString(C2_ADDRESS_KEY);
        // An empty or missing saved address falls back to the current location's address.
        if (TextUtils.isEmpty(c2Address)) {
            c2Address = LocationUtil.getLocationAddress();
        }
        return c2Address;
    }

    /**
     * 获取默认地址的经度，如果用户保存了地址选择，那么使用用户选择的地址经度
     * 如果用户没有保存地址选择，使用当前位置的经度
     *
     * @return 默认地址的经度
     */
    public double getC2Longitude() {
        // The stored value is read as a string and parsed. A result that is zero, negative or NaN
        // fails the > 0 test, and the current location's longitude is used instead; for example, a
        // stored -73.9 falls back.
        double longitude =
                FormatUtils.parseDouble(ConfPrefs.getString(C2_LONGITUDE_KEY));
        if (!(longitude > 0)) {
            longitude = LocationUtil.getLongitude();
        }
        return longitude;
    }

    /**
     * 获取默认地址的纬度，如果用户保存了地址选择，那么使用用户选择的地址纬度
     * 如果用户没有保存地址选择，使用当前位置的纬度
     *
     * @return 默认地址的纬度
     */
    public double getC2Latitude() {
        // Same rule as the longitude: only a parsed value above zero is kept, and anything else
        // falls back to the current location's latitude.
        double latitude =
                FormatUtils.parseDouble(ConfPrefs.getString(C2_LATITUDE_KEY));
        if (!(latitude > 0)) {
            latitude = LocationUtil.getLatitude();
        }
        return latitude;
    }
}
