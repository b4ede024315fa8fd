/*
 * Holds four fixed prices for one record: a suggestion price, the low and high ends of a reference
 * range, and the current price. It formats the suggestion price as text. The values are final and
 * never checked, so any ordering between them is up to the caller.
 */
package com.zaldevan.carapp.view.noreuse;

import java.util.Locale;

/**
 * 卖车记录的定价建议: 建议价、参考价区间和当前售价, 供 BarGraphView 画柱状对比
 */
public class PriceSuggestion {

    /**
     * Two decimals followed by the 万 unit, for example 12.5 becomes "12.50万".
     */
    private static final String PRICE_FORMAT = "%.2f万";

    private final float suggestionPrice;
    private final float lowReferPrice;
    private final float highReferPrice;
    private final float price;

    public PriceSuggestion(float suggestionPrice, float lowReferPrice, float highReferPrice, float price) {
        this.suggestionPrice = suggestionPrice;
        this.lowReferPrice = lowReferPrice;
        this.highReferPrice = highReferPrice;
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    /**
     * 建议价的文字, 没有建议价时为 null
     */
    public String getTitle() {
        // Zero or negative counts as no suggestion price. Locale.CHINESE fixes the decimal
        // separator as a dot.
        return suggestionPrice > 0 ? String.format(Locale.CHINESE, PRICE_FORMAT, suggestionPrice) : null;
    }

    /**
     * Always the same text as getTitle, null included.
     */
    public String getLabel() {
        return getTitle();
    }

    /**
     * 参考区间的上限
     */
    public float getBuyFirstHandPrice() {
        return highReferPrice;
    }

    /**
     * 参考区间的下限
     */
    public float getRecyclePrice() {
        return lowReferPrice;
    }

    /**
     * 建议价
     */
    public float getRentalRefurbishPrice() {
        return suggestionPrice;
    }
}
