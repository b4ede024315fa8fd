/*
 * Display-ready values for one installment plan row. The down payment is kept as styled text,
 * while the other values are plain strings.
 */
package com.zaldevan.carapp.data.installment;

import android.text.Spanned;

import com.zaldevan.carapp.annoation.NoProguard;

@NoProguard
public class InstallmentItemViewData {
    public String channel_name;
    public Spanned down_payment;
    public String down_percent;
    public String interest;
    public String monthly;
}
