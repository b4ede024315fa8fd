/*
 * Carries the WeChat OAuth token response as private fields with getters and setters, and
 * checkModelDataVaild decides whether a parsed instance can be used.
 */
package com.zaldevan.carapp.model.requestmodel;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 微信 OAuth access_token 接口的返回(获取与刷新共用), expires_in 单位为秒.
 */
@NoProguard
public class WeiXinAccessToken extends BaseResponse implements ValidatableModel {
    private String access_token;
    /**
     * Relative lifetime in seconds as sent; nothing here turns it into an absolute expiry, so
     * knowing when the token lapses needs the time the response arrived.
     */
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public boolean checkModelDataVaild() {
        // A null or empty access_token, openid or refresh_token fails the check, while scope and
        // expires_in are not looked at, so an expires_in of 0 still passes.
        return !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)
                && !TextUtils.isEmpty(refresh_token);
    }
}
