package com.zaldevan.carapp.testing;

import static org.junit.Assert.assertTrue;

import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Trades of the logged-in user, for the pages that list them. */
public final class Trades {

    /** A sold car of the backend's data. */
    public static final String SOLD_CAR = "10006";

    private Trades() {
    }

    /** Books a viewing of the car for the logged-in user, through the app's request chain. */
    public static void bookViewing(String phone, String carId) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("car_id", carId);
        send(ApiUrls.appointmentUrl, params);
    }

    /** Sends the request for the logged-in user through the app's request chain; it must succeed. */
    public static void send(String url, Map<String, String> params) {
        params.put("login_token", UserSession.getInstance().getLoginToken());
        final BaseResponse[] result = new BaseResponse[1];
        ApiUrls.request(url, params, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                result[0] = response;
            }
        }, 1);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }));
        assertTrue(result[0].errmsg, result[0].isSuccess());
    }
}
