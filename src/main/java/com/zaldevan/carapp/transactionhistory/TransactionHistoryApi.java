/*
 * Requests the user's transaction history, sending the platform name and login token, and reports
 * the outcome through a single callback method. A payload whose isSuccess is true is passed on; a
 * failed payload, a null payload or a request error all pass null, which the caller shows as an
 * empty list. The callback is held only through a WeakReference, so the caller must keep its own
 * strong reference or the result is dropped.
 */
package com.zaldevan.carapp.transactionhistory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryApi {
    private static final String USER_TRANSACTION_TAG = "user_transaction";

    public interface TransactionHistoryCallback {
        void onHistoryLoaded(@Nullable TransactionHistoryData data);
    }

    public static void fetchTransactionHistory(@Nullable final TransactionHistoryCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("login_token", UserSession.getInstance().getLoginToken());

        ApiUrls.request(ApiUrls.transactionUrl, params,
                new ApiCallback<TransactionHistoryData>() {
                    @Override
                    public void onSuccess(@Nullable TransactionHistoryData data) {
                        super.onSuccess(data);
                        // get() returns null once the callback has been collected, in which case
                        // the response is ignored.
                        TransactionHistoryCallback callbackInstance = callbackRef.get();
                        if (null != callbackInstance) {
                            if (null != data && data.isSuccess()) {
                                callbackInstance.onHistoryLoaded(data);
                            } else {
                                // TransactionHistoryData.transaction == null
                                // will show empty page
                                callbackInstance.onHistoryLoaded(null);
                            }
                        }
                    }

                    @NonNull
                    @Override
                    public Type getResponseType() {
                        // The response type ApiCallback is given for this request.
                        return TransactionHistoryData.class;
                    }

                    @Override
                    public void onError(@NonNull ApiErrorCodes.RequestError error) {
                        super.onError(error);
                        // will show empty page
                        TransactionHistoryCallback callbackInstance = callbackRef.get();
                        if (null != callbackInstance) {
                            callbackInstance.onHistoryLoaded(null);
                        }
                    }

                    private WeakReference<TransactionHistoryCallback> callbackRef =
                            new WeakReference<>(callback);
                }, 0);
    }
}
