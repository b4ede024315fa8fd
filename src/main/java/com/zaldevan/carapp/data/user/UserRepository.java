/*
 * Caches the data shown for the logged-in user and posts a MineEvents event through
 * EventDispatcher after each fetch that stores data, so views read it back through getters. The
 * cached data covers sale records, offers and same-car info, banners, related cars, coupon count,
 * invitation link and maintenance URLs. Sale records drive a chain: handleSaleRecords starts the
 * offer and same-car fetches for the newest record's model id. Loaded flags gate several getters,
 * and SessionEventListener resets them and the URLs on logout. The class also submits bargain
 * acceptance and checks a stored login token via auto-login.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.OfferRecordResponse;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.banner.BannerMapper;
import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.data.banner.entity.BannerEntry;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.httpdataCtrl.FetchCouponCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchMineCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchSaleRecord;
import com.zaldevan.carapp.data.httpdataCtrl.SubscriptionCountCtrl;
import com.zaldevan.carapp.event.CouponChangedEvent;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.event.MineEvents;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ClassCallback;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.model.mine.Offer;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.model.response.SubscriptionCountResponse;
import com.zaldevan.carapp.samecar.SameCarInfo;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class UserRepository {
    private static final String TAG = "ZaldevanLog_user";

    private static final String PRICE_KEY = "price";
    private static final String CAR_ID_KEY = "car_id";
    private static final String BUYER_ID_KEY = "buyer_id";

    private static final String SEEN_INVITE_KEY="seen_invite";
    private static final String ENTER_INVITE_NEW_USER_KEY="enter_invite_new_user";

    /**
     * Volatile is what makes double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UserRepository instance = null;
    private SessionEventListener eventListener;
    @Nullable
    private List<SaleRecord> saleRecords;
    @Nullable
    private List<Offer> offerRecords;
    @Nullable
    private SameCarInfo sameCarInfo;
    /**
     * These three flags make getOfferRecords, getSameCarInfo and getLatestSaleRecord return null
     * until data for the current user or record has loaded.
     */
    private boolean offerRecordsLoaded = false;
    private boolean sameCarLoaded = false;
    private boolean saleRecordsLoaded = false;
    @Nullable
    private List<BannerEntry> bannerList;
    @Nullable
    private FetchMineCtrl.RelatedCarResponse relatedCarResponse;
    /**
     * -1 means the count must be read again from the database. The field starts at 0, so before
     * any logout or fetchCoupons, getCouponCount returns 0 without querying.
     */
    private int couponCount;
    /**
     * 邀请链接
     */
    @Nullable
    private String invitationLink;
    @Nullable
    private String maintainUrl;
    private String repairUrl;

    /**
     * The listener is registered once, since the singleton is built once.
     */
    private UserRepository() {
        eventListener = new SessionEventListener();
        EventDispatcher.register(eventListener);
    }

    /**
     * The outer null check skips locking after creation. The inner check stops two threads that
     * both passed the first check from building two instances.
     */
    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }

        return instance;
    }

    /**
     * 提交议价信息, 即同意接受而不是继续议价
     *
     * @param bargainInfo    提交参数
     * @param verifyCode     验证码信息
     * @param callback       回调接口
     * @param submitSources  submit source id
     */
    public void submitOffer(AcceptBargainInfo bargainInfo, @Nullable String verifyCode,
                            VerifyCodeCallback<SubmitResponse> callback,
                            @Nullable String submitSources) {
        // 登录后才能继续
        if (UserSession.getInstance().isLogin()) {
            // Runs only while logged in; when logged out, no request is made and the callback is
            // never invoked. verify_code and submit_sources are sent only when non-empty.
            Map<String, String> params = new HashMap<>();
            params.put(PRICE_KEY, bargainInfo.getPrice());
            if (!TextUtils.isEmpty(verifyCode)) {
                params.put("verify_code", verifyCode);
            }
            if (!TextUtils.isEmpty(submitSources)) {
                params.put("submit_sources", submitSources);
            }
            params.put("fr", ChannelUtil.getMediumChannel());
            params.put("os", DeviceInfo.getInstance().getPlatform());
            params.put("uuid", DeviceInfo.getInstance().getUuid());

            params.put("login_token", UserSession.getInstance().getLoginToken());
            params.put(CAR_ID_KEY, bargainInfo.getCarId());
            params.put(BUYER_ID_KEY, bargainInfo.getBuyerId());
            ApiUrls.request(ApiUrls.bargainAcceptanceUrl, params, callback, 1);
        }
    }

    public AcceptBargainInfo createSubmitParams(String price, String carId, String buyerId) {
        return new AcceptBargainInfo(price, carId, buyerId);
    }

    /**
     * The phone number is null whenever the user is logged out.
     */
    public UserOperationResult getLoginStatus() {
        boolean isLogin = UserSession.getInstance().isLogin();
        String loginPhoneNum = isLogin ? UserSession.getInstance().getLoginPhoneNum() : null;
        return new UserOperationResult(isLogin, loginPhoneNum);
    }

    @NonNull
    public UserProfile getUserProfile() {
        // Builds a new snapshot on each call from UserSession and the scan-record count, so
        // nothing here is cached.
        return new UserProfile(UserSession.getInstance().getFavoriteCount(),
                               UserSession.getInstance().getSubscriptionCount(),
                               ScanRecordRepository.getInstance().getScanRecordCount(),
                               UserSession.getInstance().getSubscriptionNewCarCountDesc());
    }

    /**
     * Returns 0 when logged out. Otherwise -1 triggers one database count, which is cached until
     * fetchCoupons or a logout resets it.
     */
    public int getCouponCount() {
        if (!UserSession.getInstance().isLogin()) {
            return 0;
        }
        if (couponCount == -1) {
            couponCount = queryCouponCount();
        }
        return couponCount;
    }

    private int queryCouponCount() {
        // Counts only stored Coupon rows that fetchCoupons tagged with the column name
        // "availables".
        return (new Select()).from(Coupon.class).where("colume_name=?", "availables").count();
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLogin();
    }

    public void fetchBanners() {
        // Errors are ignored, so bannerList keeps its previous value or stays null.
        BannerRepository.getInstance().getBanners().subscribe(new Subscriber<RawBannerData>() {
            @Override
            public void onNext(RawBannerData rawBannerData) {
                bannerList = BannerMapper.toMainBanners(rawBannerData);
                EventDispatcher.post(new FetchMineCtrl.BannerLoadedEvent(true));
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Nullable
    public List<BannerEntry> getBanners() {
        return bannerList;
    }

    /**
     * Only a non-null, successful response reaches handleSaleRecords; other responses leave the
     * cached records as they were.
     */
    public void fetchSaleRecords() {
        FetchSaleRecord.fetch(new ClassCallback<FetchSaleRecord.SaleRecordResponse>(FetchSaleRecord.SaleRecordResponse.class) {
            @Override
            public void onSuccess(@Nullable FetchSaleRecord.SaleRecordResponse saleRecordResponse) {
                super.onSuccess(saleRecordResponse);

                if (saleRecordResponse != null && saleRecordResponse.isSuccess()) {
                    handleSaleRecords(saleRecordResponse.getSalerecord());
                }
            }
        });
    }

    /**
     * Example: if the old first record has model id A and the new one has B, both flags drop, so
     * getOfferRecords returns null until offers for B arrive. If both are A, the old offers stay
     * visible while the refetch runs.
     */
    @MainThread
    private void handleSaleRecords(List<SaleRecord> records) {
        // check if the first record has been changed
        if (saleRecords == null || saleRecords.isEmpty() || records == null || records.isEmpty()
                || !TextUtils.equals(saleRecords.get(0).getModelId(), records.get(0)
                .getModelId())) {
            offerRecordsLoaded = false;
            sameCarLoaded = false;
        }
        saleRecords = records;
        // Marked loaded even for an empty list, so getLatestSaleRecord then returns null because
        // there is no record, not because nothing has loaded yet.
        saleRecordsLoaded = true;
        // if sale record not exist then post empty event
        if (records == null || records.isEmpty()) {
            // With no records, neither offers nor same-car info are fetched.
            EventDispatcher.post(new MineEvents.SaleRecordEmptyEvent());
        } else {
            // getLatestSaleRecord cannot be null here, because saleRecordsLoaded was just set and
            // records is non-empty.
            fetchOfferRecords(getLatestSaleRecord().getModelId(), new ApiCallback<OfferRecordResponse>() {
                @Override
                public void onSuccess(@Nullable OfferRecordResponse offerRecordResponse) {
                    super.onSuccess(offerRecordResponse);
                    if (offerRecordResponse != null && offerRecordResponse.isSuccess()) {
                        offerRecords = offerRecordResponse.getOffer_record();
                        offerRecordsLoaded = true;
                        EventDispatcher.post(new MineEvents.OfferRecordLoadedEvent());
                    }
                }
            });
            fetchSameCarInfo(getLatestSaleRecord().getModelId());
        }
    }

    private void fetchOfferRecords(String modelId, ApiCallback<OfferRecordResponse> callback) {
        FetchMineCtrl.fetchOfferRecord(modelId, callback);
    }

    private void fetchSameCarInfo(String modelId) {
        FetchMineCtrl.fetchSameCar(modelId, 1, new ResponseCallback<SameCarInfo>() {
            @Override
            public void onResult(@Nullable SameCarInfo sameCarInfo) {
                if (sameCarInfo != null && sameCarInfo.isSuccess()) {
                    // The qualified name is needed because the parameter has the same name as the
                    // field.
                    UserRepository.this.sameCarInfo = sameCarInfo;
                    sameCarLoaded = true;
                    EventDispatcher.post(new MineEvents.SameCarLoadedEvent());
                }
            }

            @Override
            public void onFailure(@Nullable String msg) {

            }
        });
    }

    @Nullable
    public FetchMineCtrl.RelatedCarResponse getRelatedCarResponse() {
        return relatedCarResponse;
    }

    public void fetchRelatedCar(RelatedCarCallback callback) {
        // The wrapper stores the response and posts an event before it calls back.
        FetchMineCtrl.fetchRelatedCar(new RelatedCarListener(callback));
    }

    public SaleRecord getLatestSaleRecord() {
        // Null until a sale-record load has finished, after logout, or when the list is empty.
        return saleRecordsLoaded && saleRecords != null && !saleRecords.isEmpty() ? saleRecords
                .get(0) : null;
    }

    public boolean hasSaleRecord() {
        return isLoggedIn() && getLatestSaleRecord() != null;
    }

    public void fetchSubscriptionCount() {
        // SubscriptionCountLoadedEvent is posted for any result, including null or failed ones;
        // this method stores nothing itself.
        SubscriptionCountCtrl.loadSubscriptionCount(new ResponseCallback<SubscriptionCountResponse>() {
            @Override
            public void onResult(@Nullable SubscriptionCountResponse subscriptionCountResponse) {
                EventDispatcher.post(new MineEvents.SubscriptionCountLoadedEvent());
            }

            @Override
            public void onFailure(@Nullable String msg) {

            }
        });
    }

    /**
     * The two invite flags are stored in ConfPrefs, so they outlive this in-memory instance.
     */
    public boolean isSeenInvite(){
        return ConfPrefs.getBoolean(SEEN_INVITE_KEY);
    }

    public void markSeenInvite(){
        ConfPrefs.putBoolean(CarApp.getInstance(),SEEN_INVITE_KEY,true);
    }

    public boolean isEnterInviteNewUser(){
        return ConfPrefs.getBoolean(ENTER_INVITE_NEW_USER_KEY);
    }

    public void markEnterInviteNewUser(){
        ConfPrefs.putBoolean(CarApp.getInstance(),ENTER_INVITE_NEW_USER_KEY,true);
    }

    public boolean hasInvitationLink() {
        return !TextUtils.isEmpty(invitationLink);
    }

    /**
     * Sends the login phone number without checking login state. The link changes only on a
     * successful response.
     */
    public void fetchInvitationLink() {
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", UserSession.getInstance().getLoginPhoneNum());
        params.put("city", LocationUtil.getCityOrDefault());
        ApiUrls.request(ApiUrls.invitationUrl, params, null, 0,
                  UserInvitationResponse.class).subscribe(new Subscriber<UserInvitationResponse>() {
            @Override
            public void onNext(@Nullable UserInvitationResponse response) {
                if (response != null && response.isSuccess()) {
                    invitationLink = response.getInvitationLink();
                    EventDispatcher.post(new MineEvents.InvitationLinkLoadedEvent());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Only the in-memory link is cleared; hasInvitationLink becomes false until the next
     * successful fetch.
     */
    public void clearInvitationLink() {
        invitationLink = null;
    }

    @Nullable
    public String getInvitationLink() {
        return invitationLink;
    }

    public void fetchCoupons() {
        FetchCouponCtrl.fetchCoupons(true, new ApiCallback<FetchCouponCtrl.CouponListResponse>() {
            @Override
            public void onWorkerResult(@Nullable FetchCouponCtrl.CouponListResponse couponListResponse) {
                super.onWorkerResult(couponListResponse);
                couponCount = -1;
                // Stored coupons are cleared before the response is checked, so a failed response
                // leaves no coupons and a later count of 0.
                FetchCouponCtrl.clearStoredCoupons();
                if (couponListResponse != null && couponListResponse.isSuccess()) {
                    Map<String, List<Coupon>> coupon = couponListResponse.coupon;
                    if (coupon != null && coupon.size() > 0) {
                        for (String coumnName : coupon.keySet()) {
                            List<Coupon> couponList = coupon.get(coumnName);
                            if (couponList != null && couponList.size() > 0) {
                                for (Coupon couponEntry : couponList) {
                                    // Each coupon is tagged with its map key before saving.
                                    // Example: {"availables": [c1, c2], "used": [c3]} saves c1 and
                                    // c2 as "availables" and c3 as "used", posts two
                                    // CouponChangedEvents, and a later getCouponCount counts 2 if
                                    // both pass validation.
                                    couponEntry.colume_name = coumnName;
                                }
                                ValidationUtil.removeInvalidModels(couponList);
                                ModelBatchWriter.saveAll(couponList);
                                ThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventDispatcher.post(new CouponChangedEvent());
                                    }
                                });
                            }
                        }
                    }
                }
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting again on the main thread after the saves means the next
                        // getCouponCount counts the rows just written.
                        couponCount = -1;
                    }
                });
            }
        });
    }

    @Nullable
    public List<Offer> getOfferRecords() {
        // Returns null after a logout or a model-id change, even though the old list is still
        // held.
        return offerRecordsLoaded ? offerRecords : null;
    }

    @Nullable
    public SameCarInfo getSameCarInfo() {
        return sameCarLoaded ? sameCarInfo : null;
    }

    public void autoLogin() {
        // Does nothing while logged out; the stored token is added to the request by
        // RequestHelper.
        if (UserSession.getInstance().isLogin()) {
            HashMap<String, String> params = new HashMap<>();
            RequestHelper.addLoginToken(params);
            autoLoginWithParams(params);
        }
    }

    /**
     * A token that fails the alphanumeric check is only logged, and no request is sent. A success
     * with an empty user_id, or a failed or null response, clears the session. A success with a
     * user_id refreshes the login state with the same token.
     */
    @UiThread
    public void autoLoginWithParams(@NonNull final Map<String, String> params) {
        final String loginToken = params.get("login_token");
        if (!ValidationUtil.isAlphanumeric(loginToken)) {
            LogUtil.logValue(TAG, "login token is not valid");
        } else {
            ApiUrls.request(ApiUrls.autologinUrl, params, new ApiCallback<AutoLoginResponse>() {
                @Override
                public void onSuccess(@Nullable AutoLoginResponse response) {
                    super.onSuccess(response);
                    LogUtil.logValue(TAG, "AutoLogin response: " + response);
                    if (response != null && response.isSuccess()) {
                        if (TextUtils.isEmpty(response.user_id)) {
                            // login token 被刷掉了, 需要更新登录状态
                            UserSession.getInstance().clearUserData();
                        } else {
                            UserSession.getInstance()
                                    .updateLoginState(true, loginToken, response.user_id, response.phone,
                                            null);
                        }
                    } else {
                        UserSession.getInstance().clearUserData();
                    }
                }
            }, 1);
        }
    }

    /**
     * 刷新登录用户的数据: 卖车记录, 优惠券和订阅数. 未登录时不请求.
     */
    public void refreshUserInfo() {
        // Banners, invitation link, related cars and maintenance URLs are not part of this
        // refresh.
        if (isLoggedIn()) {
            fetchSaleRecords();
            fetchCoupons();
            fetchSubscriptionCount();
        }
    }

    public boolean isSaleRecordsLoaded() {
        return saleRecordsLoaded;
    }

    @NoProguard
    private static class AutoLoginResponse extends BaseResponse {
        public String user_id;
        public String phone;

        @Override
        public String toString() {
            // Used by the auto-login log line to show user_id and phone.
            return super.toString() + ", AutoLoginResponse: " + user_id + " " + phone;
        }
    }

    private class SessionEventListener {

        public void onEventMainThread(LoginEvent loginEvent) {
            // Only logout is handled. The flags make the sale, offer and same-car getters return
            // null, and couponCount -1 forces a fresh count. bannerList, invitationLink and
            // relatedCarResponse are left as they are.
            if (!loginEvent.isLogin) {
                // 清理登出用户相关的查询缓存数据
                saleRecordsLoaded = false;
                sameCarLoaded = false;
                offerRecordsLoaded = false;
                maintainUrl = null;
                repairUrl = null;
                couponCount = -1;
            }
        }
    }

    private class RelatedCarListener implements ResponseCallback<FetchMineCtrl.RelatedCarResponse> {
        private RelatedCarCallback callback;

        public RelatedCarListener(RelatedCarCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(@Nullable FetchMineCtrl.RelatedCarResponse response) {
            // Only a successful response is stored, and only then is the callback invoked; a
            // failure never calls it.
            if (response != null && response.isSuccess()) {
                relatedCarResponse = response;
                EventDispatcher.post(new MineEvents.RelatedCarLoadedEvent());
                callback.onRelatedCarLoaded();
            }
        }

        @Override
        public void onFailure(@Nullable String msg) {

        }
    }

    /**
     * Sends the login token without checking login state. Both URLs are replaced together on
     * success.
     */
    public void fetchUserMaintain() {
        Map<String, String> params = new ArrayMap<>();
        params.put("login_token", UserSession.getInstance().getLoginToken());
        params.put("city", LocationUtil.getCityOrDefault());
        ApiUrls.request(ApiUrls.maintainUrl, params, null, 0, UserMaintainResponse
                .class).subscribe(new Subscriber<UserMaintainResponse>() {
            @Override
            public void onNext(@Nullable UserMaintainResponse response) {
                if (response != null && response.isSuccess()) {
                    maintainUrl = response.getUrl();
                    repairUrl = response.getRepairUrl();
                    EventDispatcher.post(new MineEvents.MaintainUrlLoadedEvent());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Nullable
    public String getMaintainUrl() {
        return maintainUrl;
    }

    /**
     * Null before a successful fetchUserMaintain and after logout.
     */
    public String getRepairUrl() {
        return repairUrl;
    }

    /**
     * Called once related-car data is stored and RelatedCarLoadedEvent has been posted.
     */
    public interface RelatedCarCallback {
        void onRelatedCarLoaded();
    }
}
