/*
 * ActiveAndroid record in complete_city_info holding a province's first letter, the province and a
 * city, with explicitly named columns. It is valid only when all three strings are non-empty, and
 * it has nothing to convert before saving.
 */
package com.zaldevan.carapp.model.list;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;

/**
 * 全国城市列表中的一个城市: 省份首字母、省份、城市.
 */
@NoProguard
@Table(name = "complete_city_info", id = "_id")
public class CompleteCityModel extends AbstractModel {

    @Column(name = "firstChar")
    private String firstChar;
    @Column(name = "province")
    private String province;
    @Column(name = "city")
    private String city;

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * This getter's name differs from the field and the setter; it reads the city column.
     */
    public String getCityName() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void addExtraInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        // A city with no province initial fails validation.
        return !TextUtils.isEmpty(firstChar) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city);
    }
}
