package com.sdk.common.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.sdk.common.internal.LocationUpdateListener;
import com.sdk.common.internal.OneShotLocator;
import com.umeng.location.core.LocationCallback;
import com.umeng.location.core.LocationManager;
import com.umeng.location.core.LocationPoint;
import com.umeng.location.core.LocationRequest;
import com.umeng.location.core.LocationResult;
import com.sdk.common.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that keeps the last outdoor and indoor fixes as JSON strings in private
 * shared preferences, so a later call can return them without waiting for a new fix.
 */
public class LocationCache {

    private static final String LOG_TAG = "UMCache";

    private static final String PREFS_NAME = "umeng_common_config";

    private static final String LOCATION_JSON_KEY = "location_json";

    private static final String INDOOR_JSON_KEY = "location_indoor_json";

    private static final String FINGERPRINT_KEY = "mayi_d_fp";
    private static final String AT_KEY = "at";
    private static final String AN_KEY = "an";
    private static final String TT_KEY = "tt";
    private static final String TS_KEY = "ts";
    private static final String AMAP_LOC_KEY = "amap_loc";
    private static final String AMAP_INDOOR_KEY = "amap_id_loc";
    private static final String LNG_KEY = "lng";
    private static final String LAT_KEY = "lat";

    private static final String FLOOR_KEY = "floor";
    private static final String ANGLE_KEY = "angle";
    private static final String P_KEY = "p";
    /**
     * Same "ts" name as TS_KEY, so both stored records carry their time under one field name.
     */
    private static final String TIMESTAMP_KEY = "ts";

    private double longitude;

    private double latitude;

    private static LocationCache instance;

    private long lastUpdate;

    private String cachedInfo;

    private int floor;

    private float accuracy;

    private float angle;

    private long locationTime;

    private LocationCache() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized LocationCache getInstance() {
        if (instance == null) {
            instance = new LocationCache();
        }
        return instance;
    }

    /**
     * Starts two independent asynchronous lookups and returns at once. Results arrive later on the
     * callbacks, which run outside this method's lock. A null context does nothing.
     */
    public synchronized void requestLocation(final Context context) {
        Logger2.log(LOG_TAG, "begin location");
        if (context == null) {
            return;
        }
        try {
            final OneShotLocator baseLocator = new OneShotLocator(context);
            baseLocator.request(new LocationUpdateListener() {
                @Override
                public void onLocation(Location location) {
                    if (location != null) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        Logger2.log(LOG_TAG, "lng is " + longitude + ", lat is " + latitude);

                        // Zero in either coordinate counts as no fix, and the previously stored
                        // record is kept.
                        if (longitude != 0.0 && latitude != 0.0) {
                            // The stored time is when the record is written, not when the fix was
                            // taken.
                            long times = System.currentTimeMillis();
                            JSONObject locationJSONObject = new JSONObject();
                            try {
                                locationJSONObject.put(LNG_KEY, longitude);
                                locationJSONObject.put(LAT_KEY, latitude);
                                locationJSONObject.put(TS_KEY, times);
                            } catch (JSONException e) {
                                Logger2.log(LOG_TAG, "e is " + e);
                            }

                            Logger2.log(LOG_TAG, "locationJSONObject is " + locationJSONObject.toString());

                            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            if (sharedPreferences == null) {
                                // Returning here also skips baseLocator.stop() below.
                                return;
                            }

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(LOCATION_JSON_KEY, locationJSONObject.toString());
                            // commit writes synchronously, so the record is persisted before the
                            // locator is stopped.
                            editor.commit();
                        }
                    }
                    // Runs whether or not a location arrived, so the locator is released after its
                    // first callback.
                    baseLocator.stop();
                }
            });
            LocationRequest locationRequest = new LocationRequest(0, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    if (result != null) {
                        Logger2.log(LOG_TAG, "status is " + result.getCode());
                    }
                    // Only code 0 with a LocationPoint payload is stored. Any other result just
                    // tears the manager down below.
                    if (result != null && result.getCode() == 0 && result.getPayload() != null
                            && result.getPayload() instanceof LocationPoint) {
                        LocationPoint locationPoint = (LocationPoint) result.getPayload();
                        if (locationPoint != null) {
                            // The fields keep the latest indoor fix in memory. getLocationJson
                            // reads only the preference copy.
                            LocationCache.this.longitude = locationPoint.getLongitude();
                            LocationCache.this.latitude = locationPoint.getLatitude();
                            LocationCache.this.floor = locationPoint.getFloor();
                            LocationCache.this.accuracy = locationPoint.getAccuracy();
                            LocationCache.this.angle = locationPoint.getSpeed();
                            LocationCache.this.locationTime = System.currentTimeMillis();

                            Logger2.log(LOG_TAG, "lng is " + LocationCache.this.longitude + ", lat is " + LocationCache.this.latitude + ", floor is " + LocationCache.this.floor
                                    + ", accuracy is " + LocationCache.this.accuracy + ", angle is " + LocationCache.this.angle);
                            // Same zero rule as the outdoor record. A zero coordinate leaves the
                            // previous indoor record in place.
                            if (LocationCache.this.longitude != 0.0 && LocationCache.this.latitude != 0.0) {
                                JSONObject indoorLocationJSONObject = new JSONObject();
                                try {
                                    indoorLocationJSONObject.put(LNG_KEY, LocationCache.this.longitude);
                                    indoorLocationJSONObject.put(LAT_KEY, LocationCache.this.latitude);
                                    indoorLocationJSONObject.put(FLOOR_KEY, LocationCache.this.floor);
                                    indoorLocationJSONObject.put(ANGLE_KEY, LocationCache.this.angle);
                                    indoorLocationJSONObject.put(P_KEY, LocationCache.this.accuracy);
                                    indoorLocationJSONObject.put(TIMESTAMP_KEY, LocationCache.this.locationTime);
                                } catch (JSONException e) {
                                    Logger2.log(LOG_TAG, "e is " + e);
                                }

                                Logger2.log(LOG_TAG, "indoorLocationJSONObject is " + indoorLocationJSONObject.toString());

                                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                if (sharedPreferences == null) {
                                    // Returning here also skips destroying the location manager.
                                    return;
                                }

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(INDOOR_JSON_KEY, indoorLocationJSONObject.toString());
                                editor.commit();
                            }
                        }
                    }
                    // The manager is torn down after one result, whether it succeeded or not.
                    LocationManager.getInstance(context).destroy();
                }
            });
            LocationManager.getInstance(context).submitRequest(locationRequest);
        } catch (Exception e) {
            // Failures while creating or submitting the requests are only logged. The stored
            // records stay as they were.
            Logger2.log(LOG_TAG, "e is " + e);
        }
    }

    /**
     * Returns up to two keys, each holding a one-element array. For example, with only an outdoor
     * record stored, the result is {AMAP_LOC_KEY: [{lng, lat, ts}]}. With nothing stored, it is
     * "{}".
     */
    public synchronized String getLocationJson(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String result = null;
        if (sharedPreferences == null) {
            // Null only when the preferences cannot be opened.
            return result;
        }
        JSONObject headLocationJsonObject = new JSONObject();

        try {
            // Each record is parsed in its own try block, so a corrupt outdoor record still lets
            // the indoor one through.
            String locationJsonStr = sharedPreferences.getString(LOCATION_JSON_KEY, "");
            if (!TextUtils.isEmpty(locationJsonStr)) {
                JSONObject locationJsonObject = new JSONObject(locationJsonStr);
                if (locationJsonObject != null) {
                    JSONArray locationArray = new JSONArray();
                    locationArray.put(locationJsonObject);
                    headLocationJsonObject.put(AMAP_LOC_KEY, locationArray);
                }

            }
        } catch (JSONException e) {
            Logger2.log(LOG_TAG, "e is " + e);
        } catch (Throwable e) {
            Logger2.log(LOG_TAG, "e is " + e);
        }

        try {
            String indoorLocationJsonStr = sharedPreferences.getString(INDOOR_JSON_KEY, "");
            if (!TextUtils.isEmpty(indoorLocationJsonStr)) {
                JSONObject indoorLocationJsonObject = new JSONObject(indoorLocationJsonStr);
                if (indoorLocationJsonObject != null) {
                    JSONArray indoorLocationArray = new JSONArray();
                    indoorLocationArray.put(indoorLocationJsonObject);
                    headLocationJsonObject.put(AMAP_INDOOR_KEY, indoorLocationArray);
                }
            }
        } catch (JSONException e) {
            Logger2.log(LOG_TAG, "e is " + e);
        } catch (Throwable e) {
            Logger2.log(LOG_TAG, "e is " + e);
        }
        Logger2.log(LOG_TAG, "json str is " + headLocationJsonObject.toString());
        // Refresh the cached locations for the next call
        getInstance().requestLocation(context);
        // The string was built before the refresh above, so a new fix only appears on a later
        // call.
        result = headLocationJsonObject.toString();
        return result;
    }

}
