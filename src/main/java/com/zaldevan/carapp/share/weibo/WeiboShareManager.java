/*
 * Shares a ShareInfo to Sina Weibo, authorizing first when needed. share() stores the request; if
 * the saved token is valid, or there is no activity to authorize with, it starts a background
 * task. That task resolves the image to a cached path and then sends a multi-message with optional
 * image and text. Otherwise it starts SSO authorization, whose listener saves a valid token and
 * calls share() again. Weibo's replies come back through SinaEntryActivity into handleIntent and
 * onWeiboResponse, which report the outcome through ShareHelper. The host activity must forward
 * onActivityResult for authorization to finish.
 */
package com.zaldevan.carapp.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.image.ImageOptions;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Desc: 新浪微博分享类
 */
public class WeiboShareManager {
    private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated permissions requested during SSO authorization.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    /**
     * Kept from the last startSsoAuth so onActivityResult can route authorization results; null
     * until the first authorization.
     */
    @Nullable
    private com.sina.weibo.sdk.auth.sso.SsoHandler authHandler;
    /**
     * Latest request, reused after authorization and read by the send task and onWeiboResponse.
     */
    @Nullable
    private ShareInfo shareInfo;

    private static volatile WeiboShareManager instance;

    public static WeiboShareManager getInstance() {
        if (instance == null) {
            synchronized (WeiboShareManager.class) {
                if (instance == null) {
                    instance = new WeiboShareManager();
                }
            }
        }
        return instance;
    }

    private WeiboShareManager() {

    }

    public void share(@NonNull ShareInfo shareInfo) {
        shareInfo.setTarget(ShareTarget.WEIBO);
        this.shareInfo = shareInfo;
        // Without an activity, authorization cannot start, so the share is attempted even with an
        // invalid token.
        if (SinaTokenStore.readToken().isSessionValid() || shareInfo.getActivity() == null) {
            // token 有效或无法授权，直接分享
            new ShareToWeiboTask().execute();
        } else {
            // token 无效，先授权
            startSsoAuth(shareInfo.getActivity());
        }
    }

    /**
     * Weibo parses the intent and calls the listener's onResponse with the result.
     */
    public void handleIntent(Intent intent, IWeiboHandler.Response listener) {
        getWeiboApi().handleWeiboResponse(intent, listener);
    }

    /**
     * Error codes other than 0, 1 and 2 report nothing.
     */
    public void onWeiboResponse(BaseResponse response) {
        switch (response.errCode) {
            case 0:
                // 成功
                ShareHelper.getInstance().reportShareResult(R.string.share_success, true, shareInfo);
                break;
            case 1:
                // 取消
                ShareHelper.getInstance().reportShareResult(R.string.share_cancel, false, shareInfo);
                break;
            case 2:
                // 失败
                ShareHelper.getInstance().reportShareResult(R.string.share_fail, false, shareInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new API object on every call from the application context and app key.
     */
    private IWeiboShareAPI getWeiboApi() {
        return WeiboShareSDK.createWeiboAPI(CarApp.getInstance(), SINA_APP_KEY);
    }

    public boolean isWeiboInstalled() {
        return getWeiboApi().isWeiboAppInstalled();
    }

    public void registerApp() {
        getWeiboApi().registerApp();
    }

    private void startSsoAuth(Activity activity) {
        final com.sina.weibo.sdk.auth.AuthInfo mAuthInfo = new com.sina.weibo.sdk.auth.AuthInfo(
                CarApp.getInstance(), SINA_APP_KEY, REDIRECT_URL, SCOPE);
        // Stored because the authorization result comes back through the activity's
        // onActivityResult, which forwards it here.
        authHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity, mAuthInfo);
        authHandler.authorize(new WeiboAuthListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHandler != null) {
            authHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            LogUtil.log("AuthListener onComplete ");
            final com.sina.weibo.sdk.auth.Oauth2AccessToken token = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
            // On a valid token, saves it and calls share() again, which re-checks the stored token
            // before choosing to send or authorize.
            if (token != null && token.isSessionValid()) {
                SinaTokenStore.saveToken(token);
                if (shareInfo != null) {
                    share(shareInfo);
                }
            } else {
                // An invalid token only logs the returned code; the share is abandoned without any
                // result report.
                String code = values.getString("code");
                LogUtil.log("AuthListener code = " + code);
            }
        }

        @Override
        public void onCancel() {
            // Cancel and exception are only logged; no share result is reported, and the stored
            // request stays in place.
            LogUtil.log("AuthListener onCancel ");
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            LogUtil.log("AuthListener onWeiboException ");
        }
    }

    private class ShareToWeiboTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String shareImgPath = null;
            if (shareInfo != null) {
                LogUtil.log("shareToSinaWeibo imgUrl = " + shareInfo.getImageUrl());
                // Runs off the main thread; the path may be null when no request is stored.
                shareImgPath = ImageOptions.cachedFilePath(shareInfo.getImageUrl());
            }
            return shareImgPath;
        }

        @Override
        protected void onPostExecute(@Nullable String bitmap) {
            shareWithImage(bitmap);
        }

        protected void shareWithImage(@Nullable String shareImgPath) {
            LogUtil.log("shareToSinaWeibo shareImgPath = " + shareImgPath);
            final ShareInfo shareInfo = WeiboShareManager.this.shareInfo;
            if (shareInfo != null) {
                final com.sina.weibo.sdk.api.WeiboMultiMessage bundle = new com.sina.weibo.sdk.api.WeiboMultiMessage();
                // Image and text are each optional. The bundle.checkArgs() check below decides whether
                // anything is sent.
                if (!TextUtils.isEmpty(shareImgPath)) {
                    final ImageObject imageObject = new ImageObject();
                    imageObject.imagePath = shareImgPath;
                    bundle.imageObject = imageObject;
                }
                final String content = shareInfo.getContent();
                if (!TextUtils.isEmpty(content)) {
                    TextObject textObject = new TextObject();
                    String url = shareInfo.getUrl();
                    // A null URL would otherwise be formatted as the text "null".
                    if (TextUtils.isEmpty(url)) {
                        url = "";
                    }
                    // Content and URL are joined with no separator, e.g. content "Nice car " and
                    // URL "/a" give "Nice car /a".
                    final String text = String.format("%1$s%2$s", content, url);
                    textObject.text = text;
                    bundle.textObject = textObject;
                }
                if (!bundle.checkArgs()) {
                    LogUtil.log("weibo share valid args");
                    return;
                }
                final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // Uses the current time in milliseconds as the transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = bundle;

                // If the activity is gone or finishing, the request is dropped and nothing is
                // reported.
                if (WeiboShareManager.this.shareInfo != null) {
                    Activity activity = WeiboShareManager.this.shareInfo.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        getWeiboApi().sendRequest(activity, request);
                    }
                }
            }
        }
    }
}
