/*
 * Stores login state and per-user counters in a versioned preference file, "rrc_user" at version
 * 1, through the prefs and editor fields of VersionedPreferences. onCreate copies legacy values
 * from ConfPrefs once, guarded by a "migrated" flag kept in the same file. Every setter applies
 * its change right away. Missing strings read as null, missing ints as 0 and a missing login flag
 * as false.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.storage.VersionedPreferences;

/**
 * 用户偏好数据
 */
class UserPreferences extends VersionedPreferences {
    /**
     * 首选项名字
     */
    private static final String PREFS_NAME = "rrc_user";

    /**
     * 首选项版本
     */
    private static final int PREFS_VERSION = 1;

    /**
     * 首选项键名
     */
    private static class Keys {
        /**
         * The first four keys and the two subscription-info keys use the same names as the legacy
         * ConfPrefs entries, so migration reads them under the same names.
         */
        private static final String IS_LOGIN_KEY = "is_login";
        private static final String LOGIN_TOKEN_KEY = "login_token";
        private static final String USER_ID_KEY = "user_id";
        private static final String LOGIN_PHONE_NUM_KEY = "login_phone_num";
        private static final String SUBSCRIPTION_INFO_COUNT_KEY = "subscription_info_count";
        private static final String SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY = "subscription_info_new_car_count";
        /**
         * Not copied during migration, so it starts at 0.
         */
        private static final String SUBSCRIPTION_NEW_CAR_COUNT_KEY = "subscription_new_car_count";
        private static final String FAVORITE_COUNT_KEY = "favorite_count";
        private static final String SCAN_COUNT_KEY = "scan_count";
    }

    /**
     * 该类初始化方法
     */
    UserPreferences() {
        // Name and version go to VersionedPreferences, which provides prefs and editor.
        super(PREFS_NAME, PREFS_VERSION);
    }

    @Override
    protected void onCreate() {
        migrateLegacyPreferences();
    }

    /**
     * 迁移旧首选项数据
     */
    private void migrateLegacyPreferences() {
        // The flag lives in this file, so once set the copy never runs again.
        boolean migrated = this.prefs.getBoolean("migrated", false);
        if (!migrated) {
            // Values are copied only if the legacy data says the user was logged in; otherwise
            // only the flag is written.
            if (ConfPrefs.getBoolean(Keys.IS_LOGIN_KEY)) {
                this.editor.putBoolean(Keys.IS_LOGIN_KEY, true);
                this.editor.putString(Keys.LOGIN_TOKEN_KEY, ConfPrefs.getString(Keys.LOGIN_TOKEN_KEY));
                this.editor.putString(Keys.USER_ID_KEY, ConfPrefs.getString(Keys.USER_ID_KEY));
                this.editor.putString(Keys.LOGIN_PHONE_NUM_KEY, ConfPrefs.getString(Keys.LOGIN_PHONE_NUM_KEY));

                this.editor.putInt(Keys.SUBSCRIPTION_INFO_COUNT_KEY,
                        ConfPrefs.getInt(Keys.SUBSCRIPTION_INFO_COUNT_KEY));
                this.editor.putString(Keys.SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY,
                        ConfPrefs.getString(Keys.SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY));
                // The legacy favorite and scan counts are read under "favorite" and "scan", not
                // under their new key names.
                this.editor.putInt(Keys.FAVORITE_COUNT_KEY, ConfPrefs.getInt("favorite"));

                this.editor.putInt(Keys.SCAN_COUNT_KEY, ConfPrefs.getInt("scan"));
            }
            // The flag is set whether or not anything was copied, so a logged-out legacy user also
            // skips migration from then on.
            this.editor.putBoolean("migrated", true);
            // One apply commits all the copied values and the flag together.
            this.editor.apply();
        }
    }

    /**
     * 返回登录token
     * @return 登录token, 或 Null（首选项中没有记录）
     */
    @Nullable
    public String getLoginToken() {
        return this.prefs.getString(Keys.LOGIN_TOKEN_KEY, null);
    }

    /**
     * 保存用户ID
     * @param userId    用户ID
     */
    public void setUserId(String userId) {
        this.editor.putString(Keys.USER_ID_KEY, userId).apply();
    }

    /**
     * 返回用户ID
     * @return 用户ID, 或 Null（首选项中没有记录）
     */
    @Nullable
    public String getUserId() { return this.prefs.getString(Keys.USER_ID_KEY, null); }

    /**
     * 返回手机号
     * @return 登录的手机号, 或 Null（首选项中没有记录）
     */
    @Nullable
    public String getLoginPhoneNum() {
        return this.prefs.getString(Keys.LOGIN_PHONE_NUM_KEY, null);
    }

    /**
     * 判断是否已登录
     * @return 是否已登录
     */
    public boolean isLogin() {
        return this.prefs.getBoolean(Keys.IS_LOGIN_KEY, false);
    }

    /**
     * 保存登录状态相关数据
     * @param isLogin           是否已登录
     * @param loginToken        登录token
     * @param userId            用户ID
     * @param loginPhoneNum     手机号
     */
    public void saveLoginState(boolean isLogin, @Nullable String loginToken,
                               @Nullable String userId, @Nullable String loginPhoneNum) {
        // The flag is always written. Logging in stores the three values, and logging out removes
        // them, so their getters then return null.
        this.editor.putBoolean(Keys.IS_LOGIN_KEY, isLogin);
        if (isLogin) {
            this.editor.putString(Keys.LOGIN_TOKEN_KEY, loginToken);
            this.editor.putString(Keys.USER_ID_KEY, userId);
            this.editor.putString(Keys.LOGIN_PHONE_NUM_KEY, loginPhoneNum);
        } else {
            this.editor.remove(Keys.LOGIN_TOKEN_KEY);
            this.editor.remove(Keys.LOGIN_PHONE_NUM_KEY);
            this.editor.remove(Keys.USER_ID_KEY);
        }

        // One apply commits the flag and the three values together.
        this.editor.apply();
    }

    /**
     * 保存订阅数量
     * @param count 订阅数量
     */
    public void setSubscriptionCount(int count) {
        this.editor.putInt(Keys.SUBSCRIPTION_INFO_COUNT_KEY, count).apply();
    }

    /**
     * 返回订阅数量
     * @return 订阅数量, 或 0（首选项中没有记录）
     */
    public int getSubscriptionCount() {
        return this.prefs.getInt(Keys.SUBSCRIPTION_INFO_COUNT_KEY, 0);
    }
    /** 设置订阅新车数量描述 */

    public void setSubscriptionNewCarCountDesc(String newCount) {
        this.editor.putString(Keys.SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY, newCount).apply();
    }

    /**
     * An int under its own key, separate from the string description kept under
     * SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY.
     */
    public int getSubscriptionNewCarCount() {
        return this.prefs.getInt(Keys.SUBSCRIPTION_NEW_CAR_COUNT_KEY, 0);
    }

    public void setSubscriptionNewCarCount(int newCount) {
        this.editor.putInt(Keys.SUBSCRIPTION_NEW_CAR_COUNT_KEY, newCount);
        this.editor.apply();
    }

    @Nullable
    public String getSubscriptionNewCarCountDesc() {
        return this.prefs.getString(Keys.SUBSCRIPTION_INFO_NEW_CAR_COUNT_KEY, null);
    }

    public void setFavoriteCount(int count) {
        this.editor.putInt(Keys.FAVORITE_COUNT_KEY, count).apply();
    }

    public int getFavoriteCount() {
        return this.prefs.getInt(Keys.FAVORITE_COUNT_KEY, 0);
    }

    public void setScanCount(int count) {
        this.editor.putInt(Keys.SCAN_COUNT_KEY, count).apply();
    }

    public int getScanCount() {
        return this.prefs.getInt(Keys.SCAN_COUNT_KEY, 0);
    }
}
