/*
 * Adds the deal price, which SoldCarViewHolder treats as present only when it is above zero.
 */
package com.zaldevan.carapp.presenter;

// 在CarSummary基础上增加成交价
public interface SoldCar extends CarSummary {

    double getSoldPrice();
}
