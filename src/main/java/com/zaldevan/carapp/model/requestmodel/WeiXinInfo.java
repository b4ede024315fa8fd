/*
 * Holds the app id and secret sent by the server; checkValidDate also requires the inherited
 * isSuccess, so a failed response that still carries both fields counts as invalid.
 */
package com.zaldevan.carapp.model.requestmodel;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 服务器下发的微信开放平台应用信息.
 */
@NoProguard
public class WeiXinInfo extends BaseResponse {
    private String app_id;
    private String app_secret;

    public String getAppId() {
        return app_id;
    }

    public String getAppSecret() {
        return app_secret;
    }

    /**
     * 请求成功且 app_id、app_secret 都不为空
     */
    public boolean checkValidDate() {
        return isSuccess() && !TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(app_secret);
    }
}
