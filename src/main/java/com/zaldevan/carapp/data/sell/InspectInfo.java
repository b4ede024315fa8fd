package com.zaldevan.carapp.data.sell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Read-only source of inspection booking values for SellRepository.submitDirectInspectInfo. Null
 * or empty strings are omitted, the city is always sent, and a negative longitude or latitude
 * drops both coordinates.
 */
public interface InspectInfo {

    /**
     * 获取手机号信息。
     */
    @Nullable
    String getMobileNumber();

    /**
     * 获取选择的城市
     */
    @NonNull
    String getInspectCity();

    /**
     * 获取时间。
     */
    @Nullable
    String getInspectDatetime();

    /**
     * 获取是否选择了特殊时间。
     */
    @NonNull
    boolean isSpecialInspectTime();

    /**
     * 获取选择的区域。
     */
    @Nullable
    String getDistrict();

    /**
     * 获取选择的街道。
     */
    @Nullable
    String getStreet();

    /**
     * 获取输入的地址。
     */
    @Nullable
    String getAddress();

    /**
     * 获取经度。
     */
    double getLng();

    /**
     * 获取纬度。
     */
    double getLat();
}
