/*
 * Exposes a WeChat user profile through getters only, with no setters, and counts it as valid as
 * long as an openid is present.
 */
package com.zaldevan.carapp.model.requestmodel;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 微信 sns/userinfo 接口返回的用户信息, sex: 1 男, 2 女, 0 未知.
 */
@NoProguard
public class WeiXinUserInfo extends BaseResponse implements ValidatableModel {
    private String openid;
    private String nickname;
    /**
     * Kept as the raw int from the response; any value outside 0, 1 and 2 is passed through
     * unchanged.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    /**
     * Null when the response omits it; getPrivilege hands out this same array rather than a copy.
     */
    private String[] privilege;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String[] getPrivilege() {
        return privilege;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public boolean checkModelDataVaild() {
        // Only openid is required; an empty nickname, a sex of 0 or a null unionid still passes.
        return !TextUtils.isEmpty(openid);
    }
}
