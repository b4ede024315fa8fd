/*
 * Refreshes the logged-in user's favorite, scan and subscription counters from the statistics
 * endpoint and stores them in the user session. When no user is logged in, every counter is reset
 * to zero and no request is sent. The optional callback gets a failure message when not logged in.
 * Otherwise it gets the response on a successful reply, and null on an unsuccessful reply or a
 * request error.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.response.SubscriptionCountResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionCountCtrl {
    public static void loadSubscriptionCount(@Nullable final ResponseCallback<SubscriptionCountResponse> callback) {
        // Not logged in: report the failure, zero all counters so numbers from an earlier session
        // are not shown, then skip the request.
        if (!UserSession.getInstance().isLogin()) {
            if (callback != null) {
                callback.onFailure("Not login yet");
            }
            clearSubscriptionCount();
            return;
        }
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("method", "push_info");
        ApiUrls.request(ApiUrls.statisticsUrl, params, new ApiCallback<SubscriptionCountResponse>() {
            @Override
            public Type getResponseType() {
                // Tells the callback which class to parse the reply into.
                return SubscriptionCountResponse.class;
            }

            @Override
            public void onSuccess(@Nullable final SubscriptionCountResponse response) {
                // The base callback handling runs first, before the session is updated.
                super.onSuccess(response);
                // A null or non-success reply leaves the session counters untouched and hands null
                // to the caller.
                if (response != null && response.isSuccess()) {
                    final UserSession userSession = UserSession.getInstance();
                    // Each section missing from the reply resets its counter to zero rather than
                    // keeping the previous value.
                    if (response.getFavorite() != null) {
                        userSession.setFavoriteCount(response.getFavorite().getCount());
                    } else {
                        userSession.setFavoriteCount(0);
                    }
                    if (response.getScan() != null) {
                        userSession.setScanCount(response.getScan().getCount());
                    } else {
                        userSession.setScanCount(0);
                    }
                    if (response.getSubscriptions() != null) {
                        userSession.setSubscriptionCount(response.getSubscriptions().getCount());
                        userSession.setSubscriptionNewCarCount(response.getSubscriptions().getNewCarCount());
                        // more == 1 marks a count that is shown with a plus sign. For example, a
                        // new car count of 99 with more 1 is shown as "99+", and any other more
                        // value shows "99".
                        if (response.getSubscriptions().getMore() == 1) {
                            userSession.setSubscriptionNewCarCountDesc(response.getSubscriptions().getNewCarCount() + "+");
                        } else {
                            userSession.setSubscriptionNewCarCountDesc(String.valueOf(response.getSubscriptions().getNewCarCount()));
                        }
                    } else {
                        userSession.setSubscriptionCount(0);
                        userSession.setSubscriptionNewCarCount(0);
                        userSession.setSubscriptionNewCarCountDesc("0");
                    }
                    if (callback != null) {
                        callback.onResult(response);
                    }
                } else if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(@NonNull final ApiErrorCodes.RequestError error) {
                // A request error leaves the session counters unchanged; the caller only learns of
                // it through a null result.
                super.onError(error);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }, 0);
    }

    /**
     * Zeroes every counter that loadSubscriptionCount sets, with the description set to the text
     * "0" to match the numeric fields.
     */
    public static void clearSubscriptionCount() {
        UserSession.getInstance().setSubscriptionNewCarCountDesc("0");

        UserSession.getInstance().setSubscriptionCount(0);
        UserSession.getInstance().setScanCount(0);
        UserSession.getInstance().setFavoriteCount(0);
        UserSession.getInstance().setSubscriptionNewCarCount(0);
    }
}
