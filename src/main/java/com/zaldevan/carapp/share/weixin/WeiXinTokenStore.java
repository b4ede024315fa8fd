/*
 * Persists the WeChat OAuth token in a private SharedPreferences file. The openid, access token,
 * refresh token and scope are encrypted with SafeCrypto under a fixed key, while the expiry is
 * kept as a plain long. WeiXinShareManager saves after each successful exchange or refresh and
 * loads before checking or refreshing. load always builds a new token object: when nothing is
 * stored, each string is decrypted from the empty default and the expiry comes back as 0.
 */
package com.zaldevan.carapp.share.weixin;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.crypto.SafeCrypto;
import com.zaldevan.carapp.model.requestmodel.WeiXinAccessToken;
import com.zaldevan.carapp.ui.CarApp;

/**
 * 微信 token 保存类
 */
public class WeiXinTokenStore {
    private static final String PREFS_NAME = "com_weixin_sdk_android";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_SCOPE = "scope";
    private static final String SECRET_KEY = "YOUR_TOKEN_ENCRYPTION_KEY";

    /**
     * 保存微信token信息到本地
     *
     * @param accessToken wxToken
     */
    public static void save(@NonNull WeiXinAccessToken accessToken) {
        // Tokens that fail the model check are not written, so a previously stored valid token
        // stays in place.
        if (accessToken.checkModelDataVaild()) {
            SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                    PREFS_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_OPENID,
                    SafeCrypto.encryptSafe(accessToken.getOpenid(), SECRET_KEY));
            editor.putString(KEY_ACCESS_TOKEN,
                    SafeCrypto.encryptSafe(accessToken.getAccess_token(), SECRET_KEY));
            // The expiry is stored exactly as received, not converted to an absolute time.
            editor.putLong(KEY_EXPIRES_IN,
                    accessToken.getExpires_in());
            editor.putString(KEY_REFRESH_TOKEN,
                    SafeCrypto.encryptSafe(accessToken.getRefresh_token(), SECRET_KEY));
            editor.putString(KEY_SCOPE,
                    SafeCrypto.encryptSafe(accessToken.getScope(), SECRET_KEY));
            // commit writes synchronously, so a load right after this call sees the new values.
            editor.commit();
        }
    }

    @NonNull
    public static WeiXinAccessToken load() {
        WeiXinAccessToken result = new WeiXinAccessToken();
        SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_APPEND);

        String openId = SafeCrypto.decryptSafe(pref.getString(KEY_OPENID, ""), SECRET_KEY);
        result.setOpenid(openId);

        String token = SafeCrypto.decryptSafe(pref.getString(KEY_ACCESS_TOKEN, ""), SECRET_KEY);
        result.setAccess_token(token);

        // 0 is the default when no expiry has been saved.
        long expiresIn = pref.getLong(KEY_EXPIRES_IN, 0);
        result.setExpires_in(expiresIn);

        String refreshToken = SafeCrypto.decryptSafe(pref.getString(KEY_REFRESH_TOKEN, ""), SECRET_KEY);
        result.setRefresh_token(refreshToken);

        String scope = SafeCrypto.decryptSafe(pref.getString(KEY_SCOPE, ""), SECRET_KEY);
        result.setScope(scope);

        return result;
    }

    /**
     * 清除微信token
     */
    public static void clear() {
        SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this file, so a following load returns only default values.
        editor.clear();
        editor.commit();
    }
}
