/*
 * Immutable pair of query values with public final fields; the constructor accepts null for either
 * one.
 */
package com.zaldevan.carapp.model.soldcar;

/**
 * 查询同款已售车辆的参数: category 车系, model 车型.
 */
public class FetchSoldCarModelParam {
    public final String category;
    public final String model;

    public FetchSoldCarModelParam(String category, String model) {
        this.category = category;
        this.model = model;
    }
}
