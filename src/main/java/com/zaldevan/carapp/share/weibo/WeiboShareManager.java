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
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.g;
import com.sina.weibo.sdk.api.share.n;
import com.sina.weibo.sdk.api.share.r;

/**
 * Desc: 新浪微博分享类
 */
public class WeiboShareManager {
    private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    @Nullable
    private com.sina.weibo.sdk.a.a.a_2 authHandler;
    @Nullable
    private ShareInfo shareInfo;

    /**
     * volatile is required for this double-checked locking; without it another thread could see a
     * partly built instance.
     */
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

    /**
     * Stores the ShareInfo for the later callbacks. When authorization is needed, the share
     * resumes from WeiboAuthListener after the token is saved.
     */
    public void share(@NonNull ShareInfo shareInfo) {
        shareInfo.setType(ShareTarget.WEIBO);
        this.shareInfo = shareInfo;
        // The token is read from preferences on every call. Without an activity, authorization
        // cannot start, so the share goes ahead anyway.
        if (SinaTokenStore.readToken().a() || shareInfo.getActivity() == null) {
            // token 有效或无法授权，直接分享
            new ShareToWeiboTask().execute();
        } else {
            // token 无效，先授权
            startSsoAuth(shareInfo.getActivity());
        }
    }

    /**
     * Called by SinaEntryActivity with itself as the listener, for both onCreate and onNewIntent
     * intents.
     */
    public void handleIntent(Intent intent, f.b_2 listener) {
        getWeiboApi().a(intent, listener);
    }

    /**
     * Any code other than 0, 1 or 2 reports nothing.
     */
    public void onWeiboResponse(c response) {
        switch (response.b) {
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

    private g getWeiboApi() {
        return r.a(CarApp.getInstance(), SINA_APP_KEY);
    }

    public boolean isWeiboInstalled() {
        return getWeiboApi().a();
    }

    public void registerApp() {
        getWeiboApi().d();
    }

    /**
     * The handler is kept in a field so onActivityResult can forward to it. Each new authorization
     * replaces it.
     */
    private void startSsoAuth(Activity activity) {
        final com.sina.weibo.sdk.a.a_2 mAuthInfo = new com.sina.weibo.sdk.a.a_2(
                CarApp.getInstance(), SINA_APP_KEY, REDIRECT_URL, SCOPE);
        authHandler = new com.sina.weibo.sdk.a.a.a_2(activity, mAuthInfo);
        authHandler.b(new WeiboAuthListener());
    }

    /**
     * No-op until startSsoAuth has run at least once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHandler != null) {
            authHandler.a(requestCode, resultCode, data);
        }
    }

    private class WeiboAuthListener implements com.sina.weibo.sdk.a.c {

        @Override
        public void a(Bundle values) {
            LogUtil.log("AuthListener onComplete ");
            final com.sina.weibo.sdk.a.b_2 token = com.sina.weibo.sdk.a.b_2.a(values);
            // After saving, share() runs again with the same ShareInfo and reads the token just
            // stored.
            if (token != null && token.a()) {
                SinaTokenStore.saveToken(token);
                if (shareInfo != null) {
                    share(shareInfo);
                }
            } else {
                // A failed authorization only logs. Cancel and exception also only log, so none of
                // these report a share result.
                String code = values.getString("code");
                LogUtil.log("AuthListener code = " + code);
            }
        }

        @Override
        public void a() {
            LogUtil.log("AuthListener onCancel ");
        }

        @Override
        public void a(com.sina.weibo.sdk.e.c e) {
            LogUtil.log("AuthListener onWeiboException ");
        }
    }

    private class ShareToWeiboTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String shareImgPath = null;
            if (shareInfo != null) {
                LogUtil.log("shareToSinaWeibo imgUrl = " + shareInfo.getImageUrl());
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
                final com.sina.weibo.sdk.api.b_2 bundle = new com.sina.weibo.sdk.api.b_2();
                // Image and text are each optional. The bundle.a() check below decides whether
                // anything is sent.
                if (!TextUtils.isEmpty(shareImgPath)) {
                    final ImageObject imageObject = new ImageObject();
                    imageObject.o = shareImgPath;
                    bundle.b = imageObject;
                }
                final String content = shareInfo.getContent();
                if (!TextUtils.isEmpty(content)) {
                    TextObject textObject = new TextObject();
                    String url = shareInfo.getUrl();
                    // A null url becomes empty so format does not print "null". Content and url
                    // are joined with no separator, so "abc" and "xyz" give "abcxyz".
                    if (TextUtils.isEmpty(url)) {
                        url = "";
                    }
                    final String text = String.format("%1$s%2$s", content, url);
                    textObject.n = text;
                    bundle.a = textObject;
                }
                // Returns without sending and without reporting any result.
                if (!bundle.a()) {
                    LogUtil.log("weibo share valid args");
                    return;
                }
                final n request = new n();
                // Set from the current time in milliseconds, so successive requests differ unless
                // two are built in the same millisecond.
                request.a = String.valueOf(System.currentTimeMillis());
                request.c = bundle;

                if (WeiboShareManager.this.shareInfo != null) {
                    Activity activity = WeiboShareManager.this.shareInfo.getActivity();
                    // A missing or finishing activity drops the share silently.
                    if (activity != null && !activity.isFinishing()) {
                        getWeiboApi().a(activity, request);
                    }
                }
            }
        }
    }
}
