/*
 * Sends a push registration id to the server together with the current user id, an account id and
 * the app's package name. The callback passed to the request overrides nothing, so this code does
 * not act on the reply.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.CarApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器上传注册Id
 */
public class AccountRegisterCtrl {

    public static void registerAccount(@NonNull final String reg, @NonNull final String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("reg", reg);
        // A logged-out session can have a null user id, which is sent as an empty string so the
        // key is still present.
        params.put("user_id", UserSession.getInstance().getUserId() == null ? "" : UserSession.getInstance().getUserId());
        params.put("account", accountId);
        params.put("package_id", CarApp.getInstance().getPackageName());

        ApiUrls.request(ApiUrls.pushRegisterUrl, params, new ApiCallback<BaseResponse>() {
        }, null, 1);
    }
}
