/*
 * Getter-only holder for one province, its first letter and its city names, with fields keeping
 * their underscored names.
 */
package com.zaldevan.carapp.model.list;

import com.zaldevan.carapp.annoation.NoProguard;

import java.util.List;

/**
 * 服务器返回的一个省份及其城市列表.
 */
@NoProguard
public class ProvinceCityGroup {
    private String first_char;
    private String province;
    private List<String> city_list;

    public String getFirst_char() {
        return first_char;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Null if the list was never filled.
     */
    public List<String> getCity_list() {
        return city_list;
    }
}
