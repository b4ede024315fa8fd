/*
 * Groups web page address constants for credit and car insurance pages; the home and regional
 * credit entries hold the same value.
 */
package com.zaldevan.carapp.route;

public class CreditUrls {

    public static final String URL_CREDIT_HOME = "https://m.usedcars.example/bj/credit";
    public static final String URL_CREDIT_BJ = "https://m.usedcars.example/bj/credit";
    public static final String URL_CAR_INSURANCE_PROMO = "http://promo.carpromo.example/new/campaign/carinsurance";
}
