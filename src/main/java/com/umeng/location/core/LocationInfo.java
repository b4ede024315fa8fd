/*
 * Holds one parsed location: coordinates, accuracy, time, address parts, floor and source details,
 * mostly behind plain getters and setters. A few setters normalize their input. Accuracy is
 * rounded to a whole number. setPoints copies coordinates and accuracy from the first entry of a
 * packed point list. setFloor keeps only floor text that parses as an integer. setLocationType
 * turns anything other than 0 or 1 into -1. LocationManager reads longitude, latitude, floor and
 * accuracy from the instance that LocationParser returns.
 */
package com.umeng.location.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class LocationInfo {

    /**
     * Flags returned by isValid and isAvailable; both start true and change only through their
     * setters.
     */
    private boolean valid2 = true;
    private boolean available2 = true;
    /**
     * Stays 0 until setLongitude or setPoints assigns it.
     */
    private double valid = 0;// 经度
    private double available = 0;// 纬度
    private float accuracy = 0;// 精度
    private long time = 0;

    private String city = "";// 城市
    private String province = "";// 省份
    private String district = "";// 区域
    private String street = "";// 街道
    private String streetNumber = "";// 楼号
    private String poi = "";// poi
    private String aoi = "";
    private String address = "";// 地址
    private String cityCode = "";// 城市编码
    private String adCode = "";// 地区编码
    private String buildingId = "";
    private String desc = "";
    private String points = null;

    private String sourceId = "";// 数据源ID
    private String floor = "";// 楼层
    private int locationType = -1;
    private String extra = "";
    private String sourceName = "";// 数据来源
    private String remark = "";// 备注

    private JSONObject jsonObject = null;

    public boolean isValid() {
        return valid2;
    }

    public void setValid(boolean value) {
        this.valid2 = value;
    }

    public boolean isAvailable() {
        return available2;
    }

    public void setAvailable(boolean value) {
        this.available2 = value;
    }

    public double getLongitude() {
        return valid;
    }

    public void setLongitude(double longitude) {
        this.valid = longitude;
    }

    public void setLongitude(String longitude) {
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null.
        this.valid = Double.parseDouble(longitude);
    }

    public double getLatitude() {
        return available;
    }

    public void setLatitude(double latitude) {
        this.available = latitude;
    }

    public void setLatitude(String latitude) {
        this.available = Double.parseDouble(latitude);
    }

    public float getAccuracy() {
        return accuracy;
    }

    // Rounds the accuracy to a whole number before storing it
    public void setAccuracy(float accuracy) {
        // Worked example: 12.6f rounds to 13, becomes "13" and is stored as 13.0f; Math.round
        // turns NaN into 0, which hasAccuracy then reports as no accuracy.
        setAccuracy(String.valueOf(Math.round(accuracy)));
    }

    private void setAccuracy(String accuracy) {
        this.accuracy = Float.parseFloat(accuracy);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getAoi() {
        return aoi;
    }

    public void setAoi(String aoi) {
        this.aoi = aoi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPoints() {
        return points;
    }

    // Points are separated by '*', each as "longitude,latitude,accuracy"; the first non-empty one is applied
    public void setPoints(String points) {
        // Null or empty input returns without touching any field, so points stays null by default.
        if (!TextUtils.isEmpty(points)) {
            String[] a = points.split("\\*");
            for (String s : a) {
                if (!TextUtils.isEmpty(s)) {
                    String[] value = s.split(",");
                    // Example: "116.3,39.9,25*116.4,40.0,30" sets longitude 116.3, latitude 39.9
                    // and accuracy 25 from the first entry only; an entry with fewer than three
                    // fields or a non-integer accuracy throws before anything is stored.
                    this.setLongitude(Double.parseDouble(value[0]));
                    this.setLatitude(Double.parseDouble(value[1]));
                    this.setAccuracy((float) Integer.parseInt(value[2]));
                    break;
                }
            }

            // The whole raw string is kept, including the entries that were not applied.
            this.points = points;
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        if (!TextUtils.isEmpty(floor)) {
            // Every 'F' is removed, so "3F" becomes "3", while "B1" fails to parse and is stored
            // as null; null or empty input passes through unchanged.
            floor = floor.replace("F", "");
            try {
                Integer.parseInt(floor);
            } catch (Throwable e) {
                floor = null;
            }
        }

        this.floor = floor;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean hasAccuracy() {
        // The default of 0 counts as no accuracy, so only positive values return true.
        return accuracy > 0.0f;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(String type) {
        if (TextUtils.isEmpty(type)) {
            locationType = -1;
        } else {
            // Only the exact strings "0" and "1" map to a type; null, empty and every other text
            // give -1.
            if (type.equals("0")) {
                locationType = 0;
            } else if (type.equals("1")) {
                locationType = 1;
            } else {
                locationType = -1;
            }
        }
    }

    public void setLocationType(int type) {
        // Example: 2 becomes "2", which matches neither case, so the type is -1.
        setLocationType(String.valueOf(type));
    }
}
