package com.umeng.location.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the network location client's JSON into a LocationInfo. Each key is named after the
 * LocationInfo field it fills; a missing key leaves the field's default. Text that is not a JSON
 * object, or a coordinate that is not a number, gives null.
 */
public class LocationParser {

    public LocationInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            LocationInfo info = new LocationInfo();
            info.setJsonObject(object);
            if (object.has("longitude")) {
                info.setLongitude(object.getString("longitude"));
            }
            if (object.has("latitude")) {
                info.setLatitude(object.getString("latitude"));
            }
            if (object.has("accuracy")) {
                info.setAccuracy((float) object.getDouble("accuracy"));
            }
            info.setPoints(object.optString("points", null));
            info.setTime(object.optLong("time", 0));
            info.setCity(object.optString("city", ""));
            info.setProvince(object.optString("province", ""));
            info.setDistrict(object.optString("district", ""));
            info.setStreet(object.optString("street", ""));
            info.setStreetNumber(object.optString("streetNumber", ""));
            info.setPoi(object.optString("poi", ""));
            info.setAoi(object.optString("aoi", ""));
            info.setAddress(object.optString("address", ""));
            info.setCityCode(object.optString("cityCode", ""));
            info.setAdCode(object.optString("adCode", ""));
            info.setBuildingId(object.optString("buildingId", ""));
            info.setDesc(object.optString("desc", ""));
            info.setSourceId(object.optString("sourceId", ""));
            info.setFloor(object.optString("floor", ""));
            info.setLocationType(object.optString("locationType", null));
            info.setExtra(object.optString("extra", ""));
            info.setSourceName(object.optString("sourceName", ""));
            info.setRemark(object.optString("remark", ""));
            return info;
        } catch (JSONException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
