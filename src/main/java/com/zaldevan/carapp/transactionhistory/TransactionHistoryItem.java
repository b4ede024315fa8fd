/*
 * Holds one transaction row from the history response; a row counts as valid only with a non-empty
 * car_id, and isSell compares type with sell, so null or unknown types read as not sold.
 */
package com.zaldevan.carapp.transactionhistory;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

/**
 * 单条历史交易数据
 */
@NoProguard
public class TransactionHistoryItem implements ValidatableModel {

    private static final String SELL = "sell";

    public String car_id;
    public String img_url;
    public String title;
    public String sold_price;
    public String trans_date;
    public String licensed_date;
    public float mileage;
    public String type;

    @Override
    public boolean checkModelDataVaild() {
        return !TextUtils.isEmpty(car_id);
    }

    public boolean isSell() {
        return TextUtils.equals(this.type, SELL);
    }
}
