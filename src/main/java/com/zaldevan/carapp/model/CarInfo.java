/*
 * Holds one car listing as public fields filled from JSON, and normalises those fields after
 * parsing. checkModelDataVaild decides validity from id alone, while replacing empty strings with
 * "N/A" or "" and NaN numbers with 0 so that later code sees defined values. The tag list and the
 * search image list are derived lazily: getTags parses car_tags and getSearch_image_url parses
 * searchImageUrlStr, each through JsonUtil with a Gson TypeToken, and the result is kept in the
 * matching field. A few fields, such as isCurrentCity, traffic and log_id, are private and are
 * reached through accessors.
 */
package com.zaldevan.carapp.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Date;
import java.util.List;

@NoProguard
public final class CarInfo implements ValidatableModel {


    public String _version_;
    public String guide_doc;
    // id	string	字符串 车源唯一ID
    public String id;
    public String last_modified;
    // publish_time	string	字符串 上架时间
    public String publish_time;
    public String car_tags;
    // city	string	字符串 车辆所在城市
    public String city;
    // licensed_date	string	字符串 车首次上牌时间
    public String licensed_date;
    // price	float	数值 优惠后价格
    public float price;
    // newcar_price	float	数值 新车价
    public float newcar_price;
    // mileage	float	数值 里程数
    public float mileage;
    // down_payment	float	数值 首付
    public float down_payment;
    //search_image_url	json string	搜索页封面图片
    public List<String> search_image_url;
    //title	string	字符串
    public String title;
    // discount	float	数值 优惠折扣
    public float discount;
    /**
     * Raw JSON text for search_image_url; convertSearchImageUrlInfo parses it only while the list
     * is still null.
     */
    public String searchImageUrlStr;
    //portal_weight	string	字符串 车辆级别
    public String portal_weight;
    // displacement	string	字符串 排量
    public String displacement;
    public String car_color;
    public String emission;
    public String gearbox;
    public List<CarTag> tags;

    public double sold_price;

    public String sold_date;

    // 发证地
    public String licensed_city;
    /**
     * 是否是当前城市
     */
    private boolean isCurrentCity;

    private String traffic;
    private String log_id;

    /**
     * These keys hold the same text as the field names price, licensed_date, mileage and
     * publish_time.
     */
    public static String PRICE = "price";
    public static String LICENSED_DATE = "licensed_date";
    public static String MILEAGE = "mileage";
    public static String PUBLISH_TIME = "publish_time";

    public CarInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        // Only a non-empty id makes the model valid; every default below is applied whether or not
        // the model is valid.
        boolean valid = !TextUtils.isEmpty(id);

        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        if (TextUtils.isEmpty(licensed_date)) {
            licensed_date = "N/A";
        }
        // NaN cannot be detected with ==, so Float.isNaN is used; a NaN mileage, price, new-car
        // price or down payment is reset to 0.
        if (Float.isNaN(mileage)) {
            mileage = 0;
        }
        if (TextUtils.isEmpty(gearbox)) {
            gearbox = "N/A";
        }
        if (Float.isNaN(price)) {
            price = 0;
        }
        if (Float.isNaN(newcar_price)) {
            newcar_price = 0;
        }
        if (TextUtils.isEmpty(displacement)) {
            displacement = "N/A";
        }
        if (TextUtils.isEmpty(searchImageUrlStr)) {
            searchImageUrlStr = "";
        }
        if (TextUtils.isEmpty(portal_weight)) {
            portal_weight = "N/A";
        }
        if (TextUtils.isEmpty(emission)) {
            emission = "N/A";
        }
        if (TextUtils.isEmpty(car_color)) {
            car_color = "N/A";
        }
        if (TextUtils.isEmpty(city)) {
            city = "N/A";
        }
        if (TextUtils.isEmpty(last_modified)) {
            last_modified = "N/A";
        }
        if (TextUtils.isEmpty(_version_)) {
            _version_ = "N/A";
        }
        if (TextUtils.isEmpty(publish_time)) {
            publish_time = "";
        }
        if (TextUtils.isEmpty(car_tags)) {
            car_tags = "N/A";
        }
        if (Float.isNaN(down_payment)) {
            down_payment = 0;
        }

        return valid;
    }


    public List<CarTag> getTags() {
        // The parsed list is cached in tags. If parsing yields null, tags stays null and the next
        // call parses again.
        if (tags == null) {
            tags = getCarTagInfos(car_tags);
        }
        return tags;
    }

    @Nullable
    public List<String> getSearch_image_url() {
        if (search_image_url == null) {
            convertSearchImageUrlInfo();
        }
        return search_image_url;
    }

    private void convertSearchImageUrlInfo() {
        // With an empty string nothing is parsed and the getter returns null, as its @Nullable
        // marks. A parsed list is kept for later calls.
        if (search_image_url == null && !TextUtils.isEmpty(searchImageUrlStr)) {
            search_image_url = (List<String>) JsonUtil.fromJson(searchImageUrlStr,
                    new TypeToken<List<String>>() {
                    }.getType());
        }
    }

    private String convertLicensedDate(String date) {
        if ((date != null) && (date.trim().length() > 0)) {
            String[] dates = date.split("T");
            if (dates.length > 0) {
                date = dates[0];
            }
            Date d = FormatUtils.parseDate(date, "yyyy-MM-dd");
            date = FormatUtils.formatDate(d, "yyyy年MM月");
        }
        return date;
    }

    public void setIsCurrentCity(boolean isCurrentCity) {
        this.isCurrentCity = isCurrentCity;
    }

    public boolean isCurrentCity() {
        return isCurrentCity;
    }

    @Nullable
    public static List<CarTag> getCarTagInfos(String car_tags) {
        // The anonymous TypeToken subclass keeps the element type List<CarTag> at runtime, so
        // JsonUtil can build a list of CarTag from the JSON text.
        List<CarTag> results =
                (List<CarTag>) JsonUtil.fromJson(car_tags, new TypeToken<List<CarTag>>() {
                }.getType());
        return results;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getSold_date() {
        return sold_date;
    }
}
