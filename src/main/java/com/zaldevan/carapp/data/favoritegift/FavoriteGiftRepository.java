/*
 * Sends favorite-gift submissions for a logged-in user and keeps the gift's display state in
 * ConfPrefs. A submission gathers device, channel, session and location values into a parameter
 * map and passes it with the caller's callback to ApiUrls.request. The show count, last show time
 * and received flag are each stored under their own key and read back through paired setters and
 * getters, using the application instance from CarApp as context. A nested response type exposes
 * the participation status.
 */
package com.zaldevan.carapp.data.favoritegift;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.IntentResponse;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

public class FavoriteGiftRepository {

    /**
     * 请求的参数名
     */
    public static final String ACTIVITY_TYPE_KEY = "activity_type";
    public static final int INSTANCE_FIELD_PLACEHOLDER = 0;
    public static final int SHOWTIMES_DEFAULT = 1;
    public static final String FAV_APPOINTMENT = "fav_appointment";
    /**
     * ConfPrefs 存储的收藏礼包信息 key
     */
    private static final String SHOWTIMES_KEY = "favorite_gift_showtimes";
    private static final String LAST_SHOWTIME_KEY = "last_favorite_gift_showtime";
    private static final String RECEIVE_GIFT_KEY = "receive_favorite_gift";
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FavoriteGiftRepository instance = null;

    public FavoriteGiftRepository() {

    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static FavoriteGiftRepository getInstance() {
        if (instance == null) {
            synchronized (FavoriteGiftRepository.class) {
                if (instance == null) {
                    instance = new FavoriteGiftRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 提交收藏礼包
     *
     * @param carId            车辆ID
     * @param verifyCode       验证码
     * @param activityType     活动类型
     * @param verifyCodeCallback 接受回调对象
     */
    public void submitFavoriteGift(String carId, String verifyCode, String activityType,
                                   @NonNull VerifyCodeCallback verifyCodeCallback) {
        // 未登录不进行提交
        if (!UserSession.getInstance().isLogin()) {
            // Returns without a request and without calling verifyCodeCallback, so a caller
            // waiting on it gets no reply.
            return;
        }

        Map<String, String> params = new HashMap<>();

        /*请求参数封装*/
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        params.put("fr", ChannelUtil.getMediumChannel());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("login_token", UserSession.getInstance().getLoginToken());
        params.put("submit_sources", "详情页-ANDROID-收藏礼包-1");
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("phone", UserSession.getInstance().getLoginPhoneNum());
        params.put("car_id", carId);

        // verify_code is sent only when non-empty; a null or "" code leaves the key out of the
        // request.
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verify_code", verifyCode);
        }

        params.put(ACTIVITY_TYPE_KEY, activityType);

        ApiUrls.request(ApiUrls.activityJoinUrl, params, verifyCodeCallback, 1);
    }

    /**
     * 保存收藏礼包的显示次数
     *
     * @param times 显示的次数
     */
    public void setShowtimes(int times) {
        // No range check is made, so zero or negative counts are stored as given.
        ConfPrefs.putInt(CarApp.getInstance(), SHOWTIMES_KEY, times);
    }

    /**
     * 获取收藏活动的显示次数
     *
     * @return 显示的次数
     */
    public int getShowtimes() {
        return ConfPrefs.getInt(CarApp.getInstance(), SHOWTIMES_KEY);
    }

    /**
     * 保存上一次显示的时间
     *
     * @param time 时间戳
     */
    public void setLastShowtime(long time) {
        // time is stored as given, with no unit conversion.
        ConfPrefs.putLong(CarApp.getInstance(), LAST_SHOWTIME_KEY, time);
    }

    /**
     * 获取上一次显示的时间
     *
     * @return 时间戳
     */
    public long getLastShowtime() {
        return ConfPrefs.getLong(CarApp.getInstance(), LAST_SHOWTIME_KEY);
    }

    /**
     * 保存是否已经领取了收藏礼包
     *
     * @param isReceive 是否领取了收藏礼包
     */
    public void setReceiveGift(boolean isReceive) {
        ConfPrefs.putBoolean(CarApp.getInstance(), RECEIVE_GIFT_KEY, isReceive);
    }

    public boolean isReceiveGift() {
        return ConfPrefs.getBoolean(CarApp.getInstance(), RECEIVE_GIFT_KEY);
    }

    /**
     * 收藏礼包请求结果实体
     */
    @NoProguard
    public class FavoriteGiftResponse extends IntentResponse {

        /*参加活动的状态*/
        private int participate_status;

        /**
         * Returns the participate_status field as parsed, with no mapping of its values.
         */
        public int getParticipateStatus() {
            return participate_status;
        }

    }

}
