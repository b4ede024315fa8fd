package com.zaldevan.carapp.model.requestmodel;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 微信 sns/auth 接口的返回: errcode 为 0 表示 access_token 有效 (errmsg 在父类中).
 */
@NoProguard
public class WeiXinAccessTokenCheckResult extends BaseResponse {
    private int errcode = -1;

    public boolean checkTokenValid() {
        return errcode == 0;
    }
}
