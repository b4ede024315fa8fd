/*
 * Front for UserPreferences that holds login state and per-user counters, as a single instance
 * made by a holder class. updateLoginState writes the state first and then posts a LoginEvent on
 * the main thread. logout sends a log_out request and then runs clearUserData, which records the
 * logged-out state and empties the cached user data held by the controllers and repositories.
 * setScanCount stores the count and posts a ScanCountEvent. logState writes every stored value to
 * the log, with the token masked.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.data.httpdataCtrl.FetchCouponCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSaleRecord;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSubscription;
import com.zaldevan.carapp.data.httpdataCtrl.FetchTradeInfoCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.ScanRecordCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.SubscriptionCountCtrl;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.event.ScanCountEvent;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存用户的session数据，以及判定是否已经登录，不包含用户信息
 */
public class UserSession {
    public static final String LOGIN_TOKEN_KEY = "login_token";
    public static final String DEFAULT_ZERO = "0";

    /**
     * Log Tag
     */
    private static final String TAG = "UserCenter";

    /**
     * 用户偏好设置数据
     */
    private UserPreferences preferences = new UserPreferences();

    private UserSession() {
    }

    /**
     * INSTANCE is built when SingletonHolder is first loaded, on the first call here. Class
     * initialization by the JVM guarantees one instance without locking.
     */
    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setUserId(String userId) {
        preferences.setUserId(userId);
    }

    /**
     * A null or empty token counts as none.
     */
    public boolean hasLoginToken() {
        String loginToken = this.preferences.getLoginToken();
        if (loginToken != null && loginToken.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    public String getLoginToken() {
        return this.preferences.getLoginToken();
    }

    @Nullable
    public String getUserId() {
        return this.preferences.getUserId();
    }

    public boolean isLogin() {
        return this.preferences.isLogin();
    }

    /**
     * 持久存储登录状态到本地，并发送登录事件
     * 发送登录事件时，会附带用户信息
     */
    public void updateLoginState(final boolean isLogin, @Nullable String token,
                                 @Nullable String userId, @Nullable String loginPhoneNum,
                                 @Nullable final LoginContract.LoginInfo loginInfo) {
        // Saved before the event is posted, so listeners that read isLogin see the new state.
        this.preferences.saveLoginState(isLogin, token, userId, loginPhoneNum);

        LogUtil.logValue(TAG, "Send LoginEvent " + isLogin);
        // The event is posted from the main thread whichever thread called this method.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.post(new LoginEvent(isLogin, loginInfo));
            }
        });
    }

    @NonNull
    public String getEncodedPhoneNum() {
        String mobileNum = this.preferences.getLoginPhoneNum();
        try {
            // A null or empty number gives "" instead of an encoded value.
            if (TextUtils.isEmpty(mobileNum)) {
                return "";
            }
            // Uses the platform default charset and DEFAULT flags, so the output ends with a line
            // break; "abc" gives "YWJj" followed by a newline.
            return Base64.encodeToString(mobileNum.getBytes(), Base64.DEFAULT);
        } catch (AssertionError error) {
            return "";
        }
    }

    @Nullable
    public String getLoginPhoneNum() {
        return this.preferences.getLoginPhoneNum();
    }

    /**
     * 通知服务器登出，并删除本地保留的登录信息及用户相关数据
     */
    public void logout() {
        // clear users info on remote server firstly
        Map<String, String> params = new HashMap<>();
        params.put("method", "log_out");
        // The stored login token goes into the request parameters.
        RequestHelper.addLoginToken(params);
        // ApiCallback.defaultCallback is passed, so nothing here waits for or reacts to the
        // server's answer.
        ApiUrls.request(ApiUrls.logoutUrl, params, ApiCallback.defaultCallback,
                1);

        // Local data is cleared right after the request is sent, without waiting for a response;
        // clearing removes the stored token.
        clearUserData();
    }

    /**
     * 清除本地登录状态及用户相关数据
     */
    public void clearUserData() {
        // then clear local saved user session login info, and send logout event.
        updateLoginState(false, null, null, null, null);

        // clear user data on local device
        FetchTradeInfoCtrl.clearTradeInfo();
        // Each store of user data is emptied so nothing from the old account stays on the device.
        SubscriptionCountCtrl.clearSubscriptionCount();
        FetchCouponCtrl.clearCoupons();
        FetchSaleRecord.clearSaleRecords();
        FetchSubscription.clearSubscriptions();
        ScanRecordCtrl.clearScanRecords();
        // Clears both the ScanRecord table and this repository's cached list.
        ScanRecordRepository.getInstance().clearScanRecords();
        FavoriteCarRepository.getInstance().clearFavoriteCars();
    }

    /**
     * 设置订阅数量
     */
    public void setSubscriptionCount(int count) {
        preferences.setSubscriptionCount(count);
    }

    /**
     * 获取当前的订阅数量
     * @return 返回当前的订阅数量
     */
    public int getSubscriptionCount() {
        return this.preferences.getSubscriptionCount();
    }

    public void setSubscriptionNewCarCountDesc(String newCount) {
        this.preferences.setSubscriptionNewCarCountDesc(newCount);
    }
    public String getSubscriptionNewCarCountDesc(){
        return this.preferences.getSubscriptionNewCarCountDesc();
    }

    public void setSubscriptionNewCarCount(int newCount) {
        this.preferences.setSubscriptionNewCarCount(newCount);
    }

    public int getSubscriptionNewCarCount() {
        return this.preferences.getSubscriptionNewCarCount();
    }

    public void setFavoriteCount(int count) {
        this.preferences.setFavoriteCount(count);
    }

    public int getFavoriteCount() {
        return this.preferences.getFavoriteCount();
    }

    public void setScanCount(final int count) {
        this.preferences.setScanCount(count);

        // The stored value is written before the event is queued on the main thread.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.post(new ScanCountEvent(count));
            }
        });
    }

    public int getScanCount() {
        return this.preferences.getScanCount();
    }

    /**
     * 输出保存的用户信息到日志控制台
     */
    public void logState() {
        StringBuilder builder = new StringBuilder();
        boolean isLogin = isLogin();
        builder.append("isLogin: ").append(isLogin).append('\n');
        // The user id and phone number are logged only while logged in; the counters are always
        // logged.
        if (isLogin) {
            // 登录token不输出明文
            builder.append("loginToken: ").append(hasLoginToken() ? "******" : "null").append('\n');
            builder.append("userId: ").append(getUserId()).append('\n');
            builder.append("loginPhoneNum: ").append(getLoginPhoneNum()).append('\n');
        }
        builder.append("subscriptionCount: ").append(getSubscriptionCount()).append('\n');
        builder.append("subscriptionNewCarCountDesc: ").append(getSubscriptionNewCarCountDesc()).append('\n');
        builder.append("favoriteCount: ").append(getFavoriteCount()).append('\n');
        builder.append("scanCount: ").append(getScanCount()).append('\n');

        LogUtil.logValue(TAG, builder.toString());
    }

    private static class SingletonHolder {
        private static final UserSession INSTANCE = new UserSession();
    }
}
