package com.zaldevan.carapp.zdrecommend.model;

/**
 * 价格区间变化事件
 */
public class PriceRangeEvent {

    /**
     * Holds a "low-high" price string, from the custom inputs or from a list item's value.
     */
    private String value;

    /**
     * 类的构造方法
     *
     * @param value String
     */
    public PriceRangeEvent(String value) {
        this.value = value;
    }

    /**
     * 获取选择的值
     *
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置选择的值
     *
     * @param value String
     */
    public void setValue(String value) {
        this.value = value;
    }
}
