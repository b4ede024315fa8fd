/*
 * Persists a Weibo OAuth token in a named SharedPreferences file. The uid, access token and
 * refresh token are encrypted with SafeCrypto under a fixed key, while the expiry time is stored
 * as a plain long. readToken rebuilds a token from the same keys, and WeiboShareManager uses it to
 * decide whether to authorize first. clearToken empties the whole file.
 */
package com.zaldevan.carapp.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.crypto.SafeCrypto;
import com.zaldevan.carapp.ui.CarApp;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Desc: 新浪微博授权信息存储工具
 */
public class SinaTokenStore {

    private static final String SINA_PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String SECRET_KEY = "YOUR_TOKEN_SECRET_KEY";

    public static void saveToken(@NonNull Oauth2AccessToken oauth2AccessToken) {
        final SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                SINA_PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, SafeCrypto.encryptSafe(oauth2AccessToken.getUid(), SECRET_KEY));
        editor.putString(KEY_ACCESS_TOKEN, SafeCrypto.encryptSafe(oauth2AccessToken.getToken(), SECRET_KEY));
        editor.putString(KEY_REFRESH_TOKEN, SafeCrypto.encryptSafe(oauth2AccessToken.getRefreshToken(), SECRET_KEY));
        // Stored unencrypted, unlike the three string fields.
        editor.putLong(KEY_EXPIRES_IN, oauth2AccessToken.getExpiresTime());
        // commit writes synchronously before returning, so a readToken called right after sees
        // these values.
        editor.commit();
    }

    /**
     * Never returns null; missing entries are read as empty strings before decryption and as 0 for
     * the expiry.
     */
    @NonNull
    public static Oauth2AccessToken readToken() {
        final Oauth2AccessToken token = new Oauth2AccessToken();
        final SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                SINA_PREFS_NAME, Context.MODE_APPEND);
        token.setUid(SafeCrypto.decryptSafe(pref.getString(KEY_UID, ""), SECRET_KEY));
        token.setToken(SafeCrypto.decryptSafe(pref.getString(KEY_ACCESS_TOKEN, ""), SECRET_KEY));
        token.setRefreshToken(SafeCrypto.decryptSafe(pref.getString(KEY_REFRESH_TOKEN, ""), SECRET_KEY));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

    public static void clearToken() {
        final SharedPreferences pref = CarApp.getInstance().getSharedPreferences(
                SINA_PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this preferences file, not only the four written by saveToken.
        editor.clear();
        editor.commit();
    }

}
