/*
 * Lets appointment views pass on a ready IntentInfo with its tel flag, or report a failure.
 */
package com.zaldevan.carapp.business.booking;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.appoint.IntentInfo;

public interface IntentCallback {
    void onIntentReady(boolean tel, @NonNull IntentInfo info);

    void onError();
}
