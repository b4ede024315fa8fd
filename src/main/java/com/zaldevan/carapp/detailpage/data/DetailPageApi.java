/*
 * Issues the detail-page network request for one car and reports the outcome through
 * ResponseCallback. car_id and tailor_value go in the request params, and the optional log_id and
 * dfr are appended to the URL query. Success and error both end in exactly one onResult carrying
 * the requested carId. On error the data is null, so receivers must null-check it.
 */
package com.zaldevan.carapp.detailpage.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DetailPageApi {

    public static final String KEY_CAR_ID = "car_id";
    public static final String KEY_TAILOR_VALUE = "tailor_value";
    /**
     * tailor_value sent by the loader's network task, which never passes any other value.
     */
    public static final String DEFAULT_TAILOR_VALUE = "4095";
    private static final String KEY_LOG_ID = "log_id";
    private static final String KEY_DFR = "dfr";

    public static void fetchDetailPage(final String carId, String tailorValue,
                                       @NonNull RequestExtras extras,
                                       final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_CAR_ID, carId);
        params.put(KEY_TAILOR_VALUE, tailorValue);
        String url = ApiUrls.detailUrl;
        // Only non-null extras are added. When both are null the URL is left as it is and not
        // passed through buildUrl.
        Map<String, String> extraParams = new ArrayMap<>();
        if (extras.getLogId() != null) {
            extraParams.put(KEY_LOG_ID, extras.getLogId());
        }
        if (extras.getDfr() != null) {
            extraParams.put(KEY_DFR, extras.getDfr());
        }
        if (!CollectionUtils.isEmpty(extraParams)) {
            url = RequestHelper.buildUrl(url, extraParams);
        }
        LogUtil.logValue("detailUrl", url);
        ApiUrls.request(url, params, new ApiCallback<DetailPageData>() {
            @Override
            public Type getResponseType() {
                return DetailPageData.class;
            }

            @Override
            public void onSuccess(@Nullable DetailPageData result) {
                super.onSuccess(result);
                // A null callback is allowed; the result is then simply dropped.
                if (callback != null) {
                    callback.onResult(new DetailPageResponse(result, carId));
                }
            }

            @Override
            public void onError(ApiErrorCodes.RequestError requestError) {
                super.onError(requestError);
                if (callback != null) {
                    // Errors are not passed on as a separate path; the receiver sees a response
                    // whose data is null.
                    callback.onResult(new DetailPageResponse(null, carId));
                }
            }
        }, null, 0);
    }

    /**
     * Optional query values attached to a single fetch; either may be null.
     */
    public static class RequestExtras {
        @Nullable
        private String logId;
        @Nullable
        private String dfr;

        public RequestExtras(@Nullable String logId, @Nullable String dfr) {
            this.logId = logId;
            this.dfr = dfr;
        }

        @Nullable
        public String getLogId() {
            return logId;
        }

        @Nullable
        public String getDfr() {
            return dfr;
        }
    }

    public interface ResponseCallback {
        void onResult(DetailPageResponse response);
    }

    /**
     * carId is the id that was requested and is kept even when data is null, so a receiver can
     * tell which request a failed response belongs to.
     */
    public static class DetailPageResponse {
        public DetailPageData data;
        public String carId;

        public DetailPageResponse(DetailPageData data, String carId) {
            this.data = data;
            this.carId = carId;
        }
    }
}
