/*
 * Log tag that DataManager uses when logging reads.
 */
package com.zaldevan.carapp.business.datacache;

public class DataLogConfig {
    public static final String TAG = "ZaldevanLog_data";
}
