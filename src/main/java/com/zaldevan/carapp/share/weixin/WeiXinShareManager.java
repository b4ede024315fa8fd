/*
 * Runs WeChat OAuth login and sharing to a WeChat chat or to Moments. App credentials are fetched
 * from the app's own server and cached in weiXinInfo, and runWhenReady gates every step that needs
 * them. shareAfterTokenCheck parks the share in pendingCallback, then checks the stored token,
 * refreshing it or starting a new authorization. The auth result comes back through
 * onAuthResponse, which exchanges the code for a token, fetches the profile, registers it with the
 * app server and then runs the parked share. Sharing stores the request in shareInfo, which the
 * AsyncTasks, sendRequest and onShareResult all read.
 */
package com.zaldevan.carapp.share.weixin;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.data.httpdataCtrl.SubmitCtrl;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.requestmodel.WeiXinAccessToken;
import com.zaldevan.carapp.model.requestmodel.WeiXinAccessTokenCheckResult;
import com.zaldevan.carapp.model.requestmodel.WeiXinInfo;
import com.zaldevan.carapp.model.requestmodel.WeiXinUserInfo;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.image.ImageLoadHelper;
import com.zaldevan.carapp.util.image.ImageOptions;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信分享管理类
 */
public class WeiXinShareManager {
    private static final String TAG = "CarAppLog_" + WeiXinShareManager.class.getSimpleName();
    private static final String TYPE_KEY = "type";
    private static final String USER_ID_KEY = "user_id";
    private static final int SHARE_TYPE_WEIXIN = 1;
    private static final String SCOPE_USERINFO = "snsapi_userinfo";
    private static final String STATE_NONE = "none";
    /**
     * Size passed to the image loader for the thumbnail in both share tasks, 100 by 100 pixels.
     */
    private static final ImageSize THUMB_SIZE = new ImageSize(100, 100);
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile WeiXinShareManager instance;
    /**
     * String.format template with positional arguments: %1$s is the app id, %2$s the app secret
     * and %3$s the authorization code delivered to onAuthResponse.
     */
    private static final String ACCESS_TOKEN_URL =
            "https://api.weixin.qq.com/sns/oauth2/access_token?" +
            "appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code";
    /**
     * %1$s is the app id and %2$s the stored refresh token.
     */
    private static final String REFRESH_TOKEN_URL =
            "https://api.weixin.qq.com/sns/oauth2/refresh_token?" +
            "appid=%1$s&grant_type=refresh_token&refresh_token=%2$s";
    /**
     * %1$s is the access token and %2$s the open id; USER_INFO_URL and AUTH_URL take the same pair
     * of arguments.
     */
    private static final String USER_INFO_URL =
            "https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s";
    private static final String AUTH_URL =
            "https://api.weixin.qq.com/sns/auth?access_token=%1$s&openid=%2$s";

    /**
     * App credentials from the app server. Only AppInfoCallback.onResult assigns it, and only
     * after checkValidDate passes; getWXApi, the refresh and the code exchange read it.
     */
    @Nullable
    private WeiXinInfo weiXinInfo;

    private WeiXinShareManager() {
        // do nothing here
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static WeiXinShareManager getInstance() {
        if (instance == null) {
            synchronized (WeiXinShareManager.class) {
                if (instance == null) {
                    instance = new WeiXinShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Work waiting on the auth flow, set by shareAfterTokenCheck. A valid token, denial, cancel,
     * failed token or profile requests, and registration all run it, so a share can still go out
     * without a completed login.
     */
    @Nullable
    private Runnable pendingCallback;

    /**
     * Latest share request, set by dispatchShare. A newer dispatch replaces it, so the tasks and
     * onShareResult always work against the most recent request.
     */
    @Nullable
    private ShareInfo shareInfo;

    /**
     * 执行因为授权等待的回调
     */
    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.run();
        }
    }

    /**
     * Builds a new IWXAPI on each call for the cached app id, with the third argument true. It
     * returns null until valid app info is loaded, so every caller must handle null.
     */
    @Nullable
    public IWXAPI getWXApi() {
        IWXAPI result = null;
        if (isInfoValid(weiXinInfo)) {
            result = WXAPIFactory.createWXAPI(CarApp.getInstance(), weiXinInfo.getAppId(), true);
        }
        return result;
    }

    /**
     * @return 是否安装了微信客户端
     */
    public boolean isWeiXinInstalled() {
        // Returns false both when WeChat is absent and when app info is not loaded yet, because no
        // API object exists to ask.
        IWXAPI api = getWXApi();
        if (api != null) {
            return api.isWXAppInstalled();
        }
        return false;
    }

    private boolean isInfoValid(@Nullable WeiXinInfo info) {
        return info != null && info.checkValidDate();
    }

    /**
     * 准备认证信息
     */
    public void prepareAuth() {
        // A null runnable makes runWhenReady fetch app info even when valid info is cached, so
        // this call always refreshes the credentials.
        runWhenReady(null);
    }

    /**
     * 在准备好后执行，若已经准备好，直接执行，否则，先获取appInfo，再执行 runnable
     *
     * @param runnable runnable
     */
    public void runWhenReady(@Nullable Runnable runnable) {
        // Fetches when the info is missing or expired, or when there is nothing to run; otherwise
        // the runnable runs at once on the calling thread. AppInfoCallback runs the runnable on
        // failure too, so a runnable must cope with weiXinInfo still being null.
        if (!isInfoValid(weiXinInfo) || runnable == null) {
            fetchAppInfo(new AppInfoCallback(runnable));
        } else {
            runnable.run();
        }
    }

    /**
     * 获取 appInfo
     */
    private void fetchAppInfo(@NonNull final ResponseCallback<WeiXinInfo> callback) {
        ApiUrls.request(ApiUrls.wechatTokenUrl, new HashMap(),
                new ApiCallback<WeiXinInfo>() {
                    @Override
                    public void onSuccess(@Nullable WeiXinInfo result) {
                        super.onSuccess(result);
                        // Checks validity again here, so a reply that parses but fails
                        // checkValidDate becomes a failure and onResult only ever sees usable
                        // info.
                        if (isInfoValid(result)) {
                            callback.onResult(result);
                        } else {
                            callback.onFailure(DisplayUtils.getString(R.string.share_get_wechatinfo_error));
                        }
                    }

                    @Override
                    public void onError(@NonNull RequestError error) {
                        super.onError(error);
                        callback.onFailure(DisplayUtils.getString(R.string.share_get_wechatinfo_error));
                    }
                }, 0);
    }

    /**
     * 检测 access token 是否有效
     */
    private void checkAccessToken() {
        // Reads the stored token. If it lacks the fields the model check needs, no network call is
        // made and a fresh authorization starts.
        final WeiXinAccessToken token = WeiXinTokenStore.load();
        if (token.checkModelDataVaild()) {
            // Asks the WeChat auth endpoint whether the token is still accepted. An accepted token
            // runs the pending work at once, a rejected token tries a refresh, and a request error
            // starts full authorization.
            String checkUrl = String.format(AUTH_URL, token.getAccess_token(), token.getOpenid());
            LogUtil.logValue(TAG, "start check wx access token");
            ApiUrls.request(checkUrl, new HashMap(),
                    new ApiCallback<WeiXinAccessTokenCheckResult>() {
                        @Override
                        public void onSuccess(@Nullable WeiXinAccessTokenCheckResult result) {
                            super.onSuccess(result);
                            LogUtil.logValue(TAG, "WxAccessTokenCheck = " + result);
                            if (result != null && result.checkTokenValid()) {
                                LogUtil.logValue(TAG, "onResponse check wx access token is valid");
                                runPendingCallback();
                            } else {
                                LogUtil.logValue(TAG, "onResponse check wx access token is invalid");
                                refreshAccessToken();
                            }
                        }

                        @Override
                        public void onError(@NonNull RequestError error) {
                            super.onError(error);
                            LogUtil.logValue(TAG, "onError check wx access token is invalid");
                            startAuth();
                        }
                    }, 0);
        } else {
            startAuth();
        }
    }

    /**
     * 刷新 access token
     */
    private void refreshAccessToken() {
        // Wrapped in runWhenReady because the refresh URL needs the app id.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                final WeiXinAccessToken token = WeiXinTokenStore.load();
                // The null check covers a failed app info fetch, after which this runnable still
                // runs.
                if (token.checkModelDataVaild() && weiXinInfo != null) {
                    String refreshUrl = String.format(REFRESH_TOKEN_URL,
                            weiXinInfo.getAppId(), token.getRefresh_token());

                    LogUtil.logValue(TAG, "start refresh access token");
                    ApiUrls.request(refreshUrl, new HashMap(),
                            new ApiCallback<WeiXinAccessToken>() {
                                @Override
                                public void onSuccess(@Nullable WeiXinAccessToken result) {
                                    super.onSuccess(result);
                                    if (result != null && result.checkModelDataVaild()) {
                                        LogUtil.logValue(TAG, "refreshWxAccessToken response success");
                                        // Saves the refreshed token before using it, so a later
                                        // checkAccessToken finds it. It then continues the same
                                        // way as a first login.
                                        WeiXinTokenStore.save(result);
                                        fetchUserInfo(result.getAccess_token(), result.getOpenid());
                                    } else {
                                        LogUtil.logValue(TAG, "refreshWxAccessToken response null");
                                        startAuth();
                                    }
                                }

                                @Override
                                public void onError(@NonNull RequestError error) {
                                    super.onError(error);
                                    LogUtil.logValue(TAG, "refreshWxAccessToken onError");
                                    startAuth();
                                }
                            }, 0);
                } else {
                    startAuth();
                }
            }
        });
    }

    /**
     * 开始认证
     */
    private void startAuth() {
        // The snsapi_userinfo scope asks for profile access, which fetchUserInfo needs later. The
        // state is a fixed value and is only logged when the answer arrives.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USERINFO;
        req.state = STATE_NONE;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                IWXAPI iwxapi = getWXApi();
                // If the API is still null after the app info step, no request is sent and this
                // path does not run the pending work.
                if (iwxapi != null) {
                    ToastUtil.showToast(R.string.share_outh_begin);
                    iwxapi.sendReq(req);
                }
            }
        });
    }

    /**
     * 收到 auth 回调
     *
     * @param event event
     */
    public void onAuthResponse(SendAuth.Resp event) {
        LogUtil.logValue(TAG, "code = " + event.code + " state = " + event.state);
        // Only ERR_OK continues the chain. Denial and cancel run the pending work so a waiting
        // share still happens, and any other code does nothing.
        switch (event.errCode) {
            case SendAuth.Resp.ErrCode.ERR_OK:
                fetchAccessToken(event.code);
                break;
            case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(R.string.share_outh_denied);
                runPendingCallback();
                break;
            case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast(R.string.share_outh_cancel);
                runPendingCallback();
                break;
            default:
                break;
        }
    }

    /**
     * 获取 access token
     *
     * @param code code
     */
    private void fetchAccessToken(@NonNull String code) {
        // The code exchange needs the app secret as well as the id, so nothing happens when app
        // info was never loaded.
        if (weiXinInfo != null) {
            String accessTokenUrl = String.format(ACCESS_TOKEN_URL,
                    weiXinInfo.getAppId(), weiXinInfo.getAppSecret(), code);
            LogUtil.logValue(TAG, "start fetch wx access token");
            ApiUrls.request(accessTokenUrl, new HashMap(),
                    new ApiCallback<WeiXinAccessToken>() {
                        @Override
                        public void onSuccess(@Nullable WeiXinAccessToken result) {
                            super.onSuccess(result);
                            if (result != null && result.checkModelDataVaild()) {
                                ToastUtil.showToast(R.string.share_outh_complete);
                                LogUtil.logValue(TAG, result.toString());
                                // Persists the token before the profile request, so a later token
                                // check can reuse it.
                                WeiXinTokenStore.save(result);
                                fetchUserInfo(result.getAccess_token(), result.getOpenid());
                            } else {
                                // A reply without the required fields ends the login without a
                                // token but still lets the pending share run.
                                runPendingCallback();
                                LogUtil.logValue(TAG, "fetchWxAccessToken response null");
                            }
                        }

                        @Override
                        public void onError(@NonNull RequestError error) {
                            super.onError(error);
                            LogUtil.logValue(TAG, "fetchWxAccessToken error");
                            ToastUtil.showToast(R.string.share_outh_fail);
                            runPendingCallback();
                        }
                    }, 0);
        }
    }

    /**
     * 获取 user info
     *
     * @param accessToken accessToken
     * @param openId      openId
     */
    private void fetchUserInfo(@NonNull String accessToken, @NonNull String openId) {
        // Last WeChat call in the chain. A usable profile goes on to registration, which runs the
        // pending work itself; any failure runs it here instead.
        String userInfoUrl = String.format(USER_INFO_URL, accessToken, openId);
        LogUtil.logValue(TAG, "start fetch wx user info");
        ApiUrls.request(userInfoUrl, new HashMap(),
                new ApiCallback<WeiXinUserInfo>() {
                    @Override
                    public void onSuccess(@Nullable WeiXinUserInfo result) {
                        super.onSuccess(result);
                        if (result != null && result.checkModelDataVaild()) {
                            LogUtil.logValue(TAG, result.toString());
                            registerShareUser(result);
                        } else {
                            runPendingCallback();
                            LogUtil.logValue(TAG, "fetchWxUserInfo response null");
                        }
                    }

                    @Override
                    public void onError(@NonNull RequestError error) {
                        super.onError(error);
                        LogUtil.logValue(TAG, "fetchWxUserInfo error");
                        runPendingCallback();
                    }
                }, 0);
    }

    /**
     * register to share site
     *
     * @param userInfo param
     */
    private void registerShareUser(@NonNull final WeiXinUserInfo userInfo) {
        final Map<String, String> params = new HashMap<String, String>();
        // Form fields for the app's share-register endpoint: the WeChat profile, the logged-in
        // phone number and type 1 for WeChat.
        params.put(TYPE_KEY, String.valueOf(SHARE_TYPE_WEIXIN));
        params.put("open_id", userInfo.getOpenid());
        params.put("head_url", userInfo.getHeadimgurl());
        params.put("nickname", userInfo.getNickname());
        params.put("union_id", userInfo.getUnionid());
        params.put("sex", String.valueOf(userInfo.getSex()));
        params.put("province", userInfo.getProvince());
        params.put("city", userInfo.getCity());
        params.put("country", userInfo.getCountry());
        String[] userInfoPrivilege = userInfo.getPrivilege();
        // The privilege list is serialized with JsonUtil. When it is null or empty, an empty
        // string is sent instead.
        String privilege = "";
        if (userInfoPrivilege != null && userInfoPrivilege.length > 0) {
            privilege = JsonUtil.toJson(userInfoPrivilege);
        }
        params.put("privilege", privilege);
        String mobile = UserSession.getInstance().getLoginPhoneNum();
        params.put("mobile", mobile);

        String userId = UserSession.getInstance().getUserId();
        // Without a user id, the share info is fetched first, and the post happens only if the
        // session then has an id. A failed fetch drops the registration.
        if (TextUtils.isEmpty(userId)) {
            SubmitCtrl.FetchShareInfoCtrl.fetchShareInfo(new ResponseCallback<SubmitCtrl.FetchShareInfoCtrl.UserInfoResponse>() {
                @Override
                public void onResult(@Nullable SubmitCtrl.FetchShareInfoCtrl.UserInfoResponse result) {
                    if (UserSession.getInstance().getUserId() != null) {
                        params.put(USER_ID_KEY, UserSession.getInstance().getUserId());
                        postShareRegister(params);
                    }
                }

                @Override
                public void onFailure(@Nullable String error) {
                }
            });
        } else {
            params.put(USER_ID_KEY, userId);
            postShareRegister(params);
        }

        // Runs the pending work straight away without waiting for the registration request, which
        // finishes on its own.
        runPendingCallback();
    }

    private static void postShareRegister(Map<String, String> params) {
        // Fire-and-forget call whose outcome is only logged, on both the result and the error
        // path.
        LogUtil.logValue(TAG, "shareRegister start " + params.toString());
        ApiUrls.request(ApiUrls.shareRegisterUrl, params,
                new ApiCallback<ShareRegisterRespone>() {
                    @Override
                    public void onSuccess(@Nullable ShareRegisterRespone result) {
                        LogUtil.logValue(TAG, "shareRegister onResponse");
                        super.onSuccess(result);
                    }

                    @Override
                    public void onWorkerResult(@Nullable ShareRegisterRespone result) {
                        LogUtil.logValue(TAG, "shareRegister doInBackground");
                        if (result != null) {
                            LogUtil.logValue(TAG, result.toString());
                        }
                        super.onWorkerResult(result);
                    }

                    @Override
                    public void onError(@NonNull RequestError error) {
                        LogUtil.logValue(TAG, "shareRegister onError");
                        // Each link is checked because a request can fail before any HTTP response
                        // exists. When a body is present, it is logged decoded as UTF-8.
                        if (error.getException() != null
                                && error.getException().networkResponse != null
                                && error.getException().networkResponse.data != null) {
                            LogUtil.logValue(TAG, error.getException().getMessage());
                            try {
                                LogUtil.logValue(TAG, new String(error.getException().networkResponse.data, "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        super.onError(error);
                    }
                }, 1);
    }

    /**
     * 分享给微信好友
     */

    public void shareToFriend(@NonNull ShareInfo info) {
        // The target set here later picks the chat-session scene in sendRequest.
        info.setTarget(ShareTarget.WEIXIN_FRIEND);
        dispatchShare(info);
    }

    /**
     * 分享到朋友圈
     */

    public void shareToCircle(@NonNull ShareInfo info) {
        // The target set here later picks the timeline scene in sendRequest.
        info.setTarget(ShareTarget.WEIXIN_CIRCLE);
        dispatchShare(info);
    }

    /**
     * 检测 token 是否可用，之后分享到朋友圈
     */
    public void shareAfterTokenCheck(@NonNull final ShareInfo info) {
        // Always targets Moments. The share itself is deferred into pendingCallback and runs once
        // the token check or auth flow reaches a branch that runs it.
        info.setTarget(ShareTarget.WEIXIN_CIRCLE);
        pendingCallback = new Runnable() {
            @Override
            public void run() {
                dispatchShare(info);
            }
        };
        checkAccessToken();
    }

    /**
     * 分发分享请求
     */
    private void dispatchShare(@NonNull ShareInfo info) {
        // Stored before waiting on app info, because the tasks and onShareResult read the field
        // rather than a parameter.
        shareInfo = info;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Empty content picks an image-only share. Anything else becomes a webpage card
                // with title, description and thumbnail.
                if (TextUtils.isEmpty(shareInfo.getContent())) {
                    new ImageShareTask().execute();
                } else {
                    new WebpageShareTask().execute();
                }
            }
        });
    }

    private void sendRequest(SendMessageToWX.Req req) {
        if (shareInfo != null) {
            ShareTarget target = shareInfo.getTarget();
            // Friend maps to a chat session and circle to the timeline. Any other target drops the
            // request without sending.
            if (target == ShareTarget.WEIXIN_FRIEND) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (target == ShareTarget.WEIXIN_CIRCLE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                return;
            }
            IWXAPI api = getWXApi();
            if (api != null) {
                api.sendReq(req);
            }
        }
    }

    public void onShareResult(@NonNull final BaseResp resp) {
        // Reports only when the current request targets WeChat. Success, cancel and send failure
        // each report with their own message; other error codes are ignored.
        if (shareInfo != null) {
            ShareTarget target = shareInfo.getTarget();
            if (target == null || (target != ShareTarget.WEIXIN_CIRCLE
                    && target != ShareTarget.WEIXIN_FRIEND)) {
                return;
            }

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareHelper.getInstance().reportShareResult(R.string.share_success, true, shareInfo);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ShareHelper.getInstance().reportShareResult(R.string.share_cancel, false, shareInfo);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    ShareHelper.getInstance().reportShareResult(R.string.share_fail, false, shareInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Labels for transaction ids. toString gives lowercase names, so WEBPAGE at time 12345 gives
     * the id webpage12345.
     */
    private enum MessageType {
        IMAGE, WEBPAGE;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case IMAGE:
                    result = "image";
                    break;
                case WEBPAGE:
                    result = "webpage";
                    break;
                default:
                    result = super.toString();
                    break;
            }
            return result;
        }

        public String createTransactionId() {
            return toString() + System.currentTimeMillis();
        }
    }

    /**
     * 分享文件任务
     */
    private class ImageShareTask extends AsyncTask {
        /**
         * Kept in a field because doInBackground can return only the path; onPostExecute reads the
         * bitmap from here on the main thread.
         */
        @Nullable
        private Bitmap thumbBitmap;

        @Override
        protected Object doInBackground(Object[] objects) {
            String shareImgPath = null;
            if (shareInfo != null) {
                LogUtil.logValue(TAG, "shareToWeiXin imgUrl = " + shareInfo.getImageUrl());
                // Shares the image file from the loader's disk cache by path. If the image is not
                // cached, the path is empty and the share is reported as failed.
                shareImgPath = ImageOptions.cachedFilePath(shareInfo.getImageUrl());
                if (!TextUtils.isEmpty(shareImgPath)) {
                    thumbBitmap = ImageLoadHelper.loadBitmap(ImageOptions.toUri(shareImgPath), THUMB_SIZE);
                }
            }
            return shareImgPath;
        }

        @Override
        protected void onPostExecute(@NonNull Object shareImgPath) {
            LogUtil.logValue(TAG, "shareToWeiXin shareImgPath = " + shareImgPath);
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            if (!TextUtils.isEmpty((String) shareImgPath)) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = (String) shareImgPath;
                WXMediaMessage msg = new WXMediaMessage(imgObj);
                req.transaction = MessageType.IMAGE.createTransactionId();
                req.message = msg;

                if (thumbBitmap != null) {
                    // Encodes the thumbnail as PNG without recycling the bitmap.
                    msg.thumbData = BitmapCompressor.toPngBytes(thumbBitmap, false);
                }
                sendRequest(req);
            } else if (shareInfo != null) {
                ShareHelper.getInstance().reportShareResult(R.string.share_fail, false, shareInfo);
            }
        }
    }

    /**
     * 分享网页任务
     */
    private class WebpageShareTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            if (shareInfo != null) {
                LogUtil.logValue(TAG, "shareToWeiXin imgUrl = " + shareInfo.getImageUrl());
                // Loads the page image off the main thread at thumbnail size. If no bitmap comes
                // back, the card is still sent, just without a thumbnail.
                bitmap = ImageLoadHelper.loadBitmap(
                        ImageOptions.toUri(shareInfo.getImageUrl()),
                        THUMB_SIZE);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(@Nullable Object result) {
            Bitmap shareBitmap = (Bitmap) result;
            if (shareInfo != null) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = shareInfo.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = shareInfo.getTitle();
                msg.description = shareInfo.getContent();
                // A recycled bitmap cannot be compressed, so it is skipped.
                if (shareBitmap != null
                        && !shareBitmap.isRecycled()) {
                    LogUtil.logValue(TAG,
                            "shareBitmap width = " + shareBitmap.getWidth()
                                    + " height =" + shareBitmap.getHeight()
                                    + " rowByte = " + shareBitmap.getRowBytes());
                    byte[] bmpData = BitmapCompressor.toPngBytes(shareBitmap, false);
                    // An empty encoding leaves thumbData unset rather than sending zero bytes.
                    if (bmpData != null && bmpData.length > 0) {
                        msg.thumbData = bmpData;
                        LogUtil.logValue(TAG, "msg.thumbData length = " + msg.thumbData.length);
                    } else {
                        LogUtil.logValue(TAG, "ShareToWeXinTask msg.thumbData is null");
                    }
                }
                req.transaction = MessageType.WEBPAGE.createTransactionId();
                req.message = msg;

                sendRequest(req);
            }
        }
    }

    /**
     * Response of the share-register call; postShareRegister only logs it.
     */
    @NoProguard
    private static class ShareRegisterRespone extends BaseResponse {
        public int third_id;
    }

    /**
     * Bridges the app info fetch to a waiting runnable.
     */
    private class AppInfoCallback implements ResponseCallback<WeiXinInfo> {
        @Nullable
        private final Runnable callback;

        private AppInfoCallback(@Nullable Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(@Nullable final WeiXinInfo result) {
            // Caches the info and registers the app id with the WeChat SDK before running the
            // callback, so the callback sees a ready API.
            if (result != null && result.checkValidDate()) {
                weiXinInfo = result;
                IWXAPI api = getWXApi();
                if (api != null) {
                    api.registerApp(result.getAppId());
                }

                LogUtil.logValue(TAG, "mWXAppId = " + result.getAppId());
                if (callback != null) {
                    callback.run();
                }
            }
        }

        @Override
        public void onFailure(String error) {
            // On failure the callback still runs, with weiXinInfo left unchanged.
            if (callback != null) {
                callback.run();
            }
        }
    }
}
