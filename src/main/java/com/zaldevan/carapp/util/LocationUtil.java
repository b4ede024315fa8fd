package com.zaldevan.carapp.util;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.umeng.location.core.LocationCallback;
import com.umeng.location.core.LocationManager;
import com.umeng.location.core.LocationPoint;
import com.umeng.location.core.LocationRequest;
import com.umeng.location.core.LocationResult;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.event.CityEvent;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 城市与定位: the app's city (上牌城市), the car-source cities (看车城市) and the city found by
 * location. All are kept in ConfPrefs; the located values are refreshed by requestLocation.
 */
public class LocationUtil {

    public static final String DEFAULT_CITY_NAME = "全国";

    private static final String TAG = "LocationUtil";
    private static final String KEY_CITY = "key_city";
    private static final String KEY_MANUAL_CITY = "key_manual_city";
    private static final String KEY_SELECT_CAR_CITIES = "key_select_car_cities";
    private static final String KEY_GPS_CITY = "key_gps_city";
    private static final String KEY_GPS_ADDRESS = "key_gps_address";
    private static final String KEY_GPS_LONGITUDE = "key_gps_longitude";
    private static final String KEY_GPS_LATITUDE = "key_gps_latitude";
    private static final String CITY_SUFFIX = "市";

    private static String gpsCity = "";
    private static String locationAddress = "";
    private static double longitude;
    private static double latitude;

    /**
     * Loads the last located values, so they are at hand before a new fix arrives.
     */
    public static synchronized void init() {
        gpsCity = ValidationUtil.nullToEmpty(ConfPrefs.getString(KEY_GPS_CITY));
        locationAddress = ValidationUtil.nullToEmpty(ConfPrefs.getString(KEY_GPS_ADDRESS));
        longitude = FormatUtils.parseDouble(ConfPrefs.getString(KEY_GPS_LONGITUDE));
        latitude = FormatUtils.parseDouble(ConfPrefs.getString(KEY_GPS_LATITUDE));
    }

    /**
     * Asks the location service for one fix; the city and address of the fix are looked up off the
     * main thread.
     */
    public static void requestLocation() {
        final LocationManager manager = LocationManager.getInstance(CarApp.getInstance());
        manager.submitRequest(new LocationRequest(0, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                if (result != null && result.getCode() == LocationResult.STATUS_SUCCESS
                        && result.getPayload() instanceof LocationPoint) {
                    final LocationPoint point = (LocationPoint) result.getPayload();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onLocated(point.getLatitude(), point.getLongitude());
                        }
                    }, TAG).start();
                } else {
                    LogUtil.logValue(TAG, "location failed");
                }
                manager.destroy();
            }
        }));
    }

    private static void onLocated(double lat, double lng) {
        String city = "";
        String address = "";
        try {
            List<Address> addresses = new Geocoder(CarApp.getInstance(), Locale.CHINA)
                    .getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address found = addresses.get(0);
                city = shortCityName(found.getLocality());
                address = ValidationUtil.nullToEmpty(found.getAddressLine(0));
            }
        } catch (IOException e) {
            LogUtil.logValue(TAG, "geocoder failed: " + e);
            city = getGpsCity();
            address = getLocationAddress();
        }
        synchronized (LocationUtil.class) {
            latitude = lat;
            longitude = lng;
            gpsCity = city;
            locationAddress = address;
        }
        ConfPrefs.putString(KEY_GPS_CITY, city);
        ConfPrefs.putString(KEY_GPS_ADDRESS, address);
        ConfPrefs.putDouble(KEY_GPS_LONGITUDE, lng);
        ConfPrefs.putDouble(KEY_GPS_LATITUDE, lat);
    }

    /**
     * "北京市" gives "北京", the form the city lists use.
     */
    private static String shortCityName(String locality) {
        if (TextUtils.isEmpty(locality)) {
            return "";
        }
        return locality.endsWith(CITY_SUFFIX) && locality.length() > CITY_SUFFIX.length()
                ? locality.substring(0, locality.length() - CITY_SUFFIX.length()) : locality;
    }

    /**
     * @return the app's city, "" when none was chosen
     */
    public static String getCity() {
        return ValidationUtil.nullToEmpty(ConfPrefs.getString(KEY_CITY));
    }

    public static String getCityOrDefault() {
        String city = getCity();
        return TextUtils.isEmpty(city) ? DEFAULT_CITY_NAME : city;
    }

    /**
     * Saves the app's city and tells the pages when it changed.
     *
     * @param source 3 when the user chose the city, 0 otherwise
     */
    public static void updateCity(String city, int source) {
        if (TextUtils.isEmpty(city) || TextUtils.equals(city, getCity())) {
            return;
        }
        LogUtil.logValue(TAG, "city -> " + city + ", source " + source);
        ConfPrefs.putString(KEY_CITY, city);
        EventDispatcher.post(new CityEvent(city));
    }

    public static void setManualCity(boolean manual) {
        ConfPrefs.putBoolean(CarApp.getInstance(), KEY_MANUAL_CITY, manual);
    }

    /**
     * @return the chosen car-source cities, or only DEFAULT_CITY_NAME when none were chosen
     */
    public static Set<String> getSelectCarCitiesOrDefault() {
        Set<String> cities = ConfPrefs.getStringSet(KEY_SELECT_CAR_CITIES);
        if (cities == null || cities.isEmpty()) {
            return new HashSet<>(Collections.singleton(DEFAULT_CITY_NAME));
        }
        // A copy, because the stored set must not be changed.
        return new HashSet<>(cities);
    }

    /**
     * Saves the car-source cities, sets the car list's city filter to them and tells the pages when
     * they changed.
     *
     * @param source 3 when the user chose the cities, 0 otherwise
     */
    public static void updateSelectCarCities(Set<String> cities, int source) {
        if (cities == null || cities.isEmpty() || cities.equals(getSelectCarCitiesOrDefault())) {
            return;
        }
        LogUtil.logValue(TAG, "select car cities -> " + cities + ", source " + source);
        Set<String> saved = new HashSet<>(cities);
        ConfPrefs.putStringSet(KEY_SELECT_CAR_CITIES, saved);
        // The car list's city filter follows before the pages reload on the event.
        FilterManager.getInstance().updateCityFilter();
        EventDispatcher.post(new CityChangedEvent(new HashSet<>(saved)));
    }

    /**
     * @return the city of the last location fix, "" before the first one
     */
    public static synchronized String getGpsCity() {
        return gpsCity;
    }

    public static synchronized String getLocationAddress() {
        return locationAddress;
    }

    public static synchronized double getLongitude() {
        return longitude;
    }

    public static synchronized double getLatitude() {
        return latitude;
    }
}
