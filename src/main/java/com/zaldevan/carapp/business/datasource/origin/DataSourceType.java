/*
 * Marks where a DataRecord came from. Each constant carries the integer that Gson writes through
 * DataSourceTypeAdapter and that fromValue turns back into a constant.
 */
package com.zaldevan.carapp.business.datasource.origin;

import com.google.gson.annotations.JsonAdapter;

/**
 * [数据]/来源的类型
 */
@JsonAdapter(value = DataSourceTypeAdapter.class)
public enum DataSourceType {

    DEFAULT(-1),
    ASSET(0),
    FILE(1),
    NETWORK(2);

    private int value;

    DataSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Unknown integers fall back to DEFAULT, and so does -1; for example, fromValue(7) returns
     * DEFAULT.
     */
    public static DataSourceType fromValue(int type) {
        switch (type) {
            case 0:
                return ASSET;
            case 1:
                return FILE;
            case 2:
                return NETWORK;
            default:
                return DEFAULT;
        }
    }
}
