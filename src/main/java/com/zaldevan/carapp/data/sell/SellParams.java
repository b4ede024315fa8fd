package com.zaldevan.carapp.data.sell;

import android.support.annotation.Nullable;

/**
 * Read-only source of the sell form values that SellRepository.buildSellParams turns into request
 * fields. Null or empty strings are skipped, and the three int ids are skipped when they equal -1.
 * When isLicensedInInspectCity is true, the inspect city is used as the licensed city and
 * getLicensedCity is not read. getSalesArea and getSourceChannel are not read by that builder.
 */
public interface SellParams {

    /**
     * 获取品牌。
     */
    @Nullable
    String getBrand();

    /**
     * 获取车系。
     */
    @Nullable
    String getCarSeries();

    /**
     * 获取车型。
     */
    @Nullable
    String getCarModel();

    /**
     * 获取车辆模型Id。
     */
    int getModelId();

    /**
     * 获取手机号信息。
     */
    @Nullable
    String getMobileNumber();

    /**
     * 获取检测城市。
     */
    @Nullable
    String getInspectCity();

    /**
     * 获取销售地区。
     */
    @Nullable
    String getSalesArea();

    @Nullable
    String getLicensedCity();

    /**
     * 获取是否选择了检测城市作为登记城市
     */
    boolean isLicensedInInspectCity();

    @Nullable
    String getLicensedYear();

    @Nullable
    String getLicensedMonth();

    String getCarCondition();

    @Nullable
    String getMileage();

    String getTransferTimes();

    @Nullable
    String getLastTransferDate();

    int getTuancheBrandId();

    int getTuancheSeriesId();

    @Nullable
    String getPlan();

    @Nullable
    String getSourceChannel();
}
