/*
 * Models one order's process record, stored in the order_process table through ActiveAndroid
 * annotations. Nested objects such as navigation, extra module, postcard and traded cars cannot be
 * columns, so each has a JSON string column. addExtraInfo encodes the objects into those strings
 * before saving, and the getters decode a string back into its object on first access and cache it
 * in the field. Once an object field is set, its getter returns it and ignores the string. The
 * title alone decides validity.
 */
package com.zaldevan.carapp.model.mine;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.maps.app.MapApp;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 订单流程
 */
@NoProguard
@Table(name = "order_process", id = "_id")
public class OrderProcess extends AbstractModel {

    // 订单目前分2种类型 C1  ---> 0  C2 --->1
    public static final int ORDER_C1_TYPE = 0;
    public static final int ORDER_C2_TYPE = 1;

    public static final String EXTRA_MODULE = "extra_module_str";
    public static final String NAVIGATION_JSON = "navigation_json";
    public static final String POSTCARD_URL = "postcard_url";
    public static final String TRADE_CARS = "cars";

    // 写个临时表字段用来临时存储数据,因为包含对象,Andriod原生库不支持
    @Column(name = POSTCARD_URL)
    private String postcarUrlStr;
    @Column(name = EXTRA_MODULE)
    private String extraModuleStr;
    @Nullable
    private NavigationInfo navigation;
    @Column(name = NAVIGATION_JSON)
    private String mNavigationJson;
    private ExtraModule extra_module;
    private Postcard postcard_url;
    @Column(name = TRADE_CARS)
    private String tradeCarStr;

    private List<CarSummary> cars;

    @Column
    private int type;
    @Column
    private String title;
    @Column
    private String destination;
    @Column
    private String server_name;
    @Column
    private String server_tel;
    @Column
    private String server_identity;
    @Column
    private String remark;
    @Column
    private String appointment_time;
    @Column
    private String order_time;

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    @Nullable
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Nullable
    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    @Nullable
    public String getServer_tel() {
        return server_tel;
    }

    public void setServer_tel(String server_tel) {
        this.server_tel = server_tel;
    }

    @Nullable
    public String getServer_identity() {
        return server_identity;
    }

    public void setServer_identity(String server_identity) {
        this.server_identity = server_identity;
    }

    @Nullable
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Nullable
    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public NavigationInfo getNavigation() {
        // Parsing is skipped for a null or empty string, so the result stays null until navigation
        // is set or JSON is stored.
        if (navigation == null && !TextUtils.isEmpty(mNavigationJson)) {
            navigation = JsonUtil.fromJson(mNavigationJson, NavigationInfo.class);
        }
        return navigation;
    }

    public ExtraModule getExtra_module() {
        // The decoded value is cached, so once this field is non-null, later changes to
        // extraModuleStr are not seen.
        if (extra_module == null) {
            extra_module = JsonUtil.fromJson(extraModuleStr, ExtraModule.class);
        }

        return extra_module;
    }

    public Postcard getPostcard_url() {
        if (postcard_url == null) {
            postcard_url = JsonUtil.fromJson(postcarUrlStr, Postcard.class);
        }
        return postcard_url;
    }

    // 方便ORM转存的
    @Override
    public void addExtraInfo() {
        // Encoding runs only when the string column is still empty and the object passes its own
        // check, so a stored string is kept even if the object changes later.
        if (TextUtils.isEmpty(extraModuleStr) && extra_module != null && extra_module.checkModelDataVaild()) {
            extraModuleStr = JsonUtil.toJson(extra_module);
        }
        // Cars are re-encoded on every call when the list has at least one entry. An empty or null
        // list leaves tradeCarStr as it was.
        if (cars != null && cars.size() > 0) {
            tradeCarStr = JsonUtil.toJson(cars);
        }
        if (TextUtils.isEmpty(postcarUrlStr) && postcard_url != null && postcard_url.checkModelDataVaild()) {
            postcarUrlStr = JsonUtil.toJson(postcard_url);
        }

        if (TextUtils.isEmpty(mNavigationJson) && navigation != null && navigation.checkModelDataVaild()) {
            mNavigationJson = JsonUtil.toJson(navigation);
        }

    }

    public List<CarSummary> getCars() {
        if (cars == null) {
            // The anonymous TypeToken subclass keeps the generic element type, so the JSON array
            // decodes into CarSummary items rather than untyped maps.
            cars = JsonUtil.fromJson(tradeCarStr, new TypeToken<List<CarSummary>>() {
            }.getType());
        }
        return cars;
    }

    public void setCars(List<CarSummary> cars) {
        this.cars = cars;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 标题必须有
     */
    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(title);
    }

    @NoProguard
    public static class NavigationInfo implements ValidatableModel {

        private String staticimage;
        private String staticmap;
        private Map<String, String> coordinate;
        private String poiname;

        @Override
        public boolean checkModelDataVaild() {
            // Usability depends only on coordinate passing the CollectionUtils.isEmpty check. The
            // image, map and POI name are not looked at.
            return !CollectionUtils.isEmpty(coordinate);
        }

        public Map<String, String> getCoordinate() {
            return coordinate;
        }

        public String getPoiname() {
            return poiname;
        }

        public String getStaticimage() {
            return staticimage;
        }

        public String getStaticmap() {
            return staticmap;
        }

        /**
         * coords must hold longitude first, then latitude, split by a comma with at least two
         * parts. For example, "116.4,39.9" gives lng 116.4 and lat 39.9, which are then passed to
         * Destination in lat, lng order.
         */
        public static MapApp.Destination convertToMapPoint(String coords, String poiname) {
            String[] lngAndLat = coords.split(",");
            float lng = FormatUtils.parseFloat(lngAndLat[0]);
            float lat = FormatUtils.parseFloat(lngAndLat[1]);
            return new MapApp.Destination(lat, lng, poiname);
        }
    }
}
