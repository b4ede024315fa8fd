/*
 * Read-only response model: meet_emission is the yes/no answer, while city_emission and
 * city_emission_name give the city's standard as a number and as a display name.
 */
package com.zaldevan.carapp.data.buyextra;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 买车补充信息(预约看车)提交的返回: 车源是否符合上牌城市的排放标准
 */
@NoProguard
public class BuyExtraResponse extends BaseResponse {
    private boolean meet_emission;
    private int city_emission;
    private String city_emission_name;

    public boolean isMeetEmission() {
        return meet_emission;
    }

    public int getCity_emission() {
        return city_emission;
    }

    public String getCity_emission_name() {
        return city_emission_name;
    }
}
