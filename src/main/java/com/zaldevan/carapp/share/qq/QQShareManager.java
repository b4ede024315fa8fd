/*
 * Shares a ShareInfo to QQ through the Tencent SDK. share() marks the request as a QQ-friend
 * share, stores it in this singleton and starts a background task. That task turns the image URL
 * into a locally cached file path, then, back on the main thread, builds a parameter Bundle and
 * passes it to Tencent with a new listener. The host activity must forward onActivityResult here
 * so the SDK can deliver the outcome to that listener, which reports success, failure or cancel
 * through ShareHelper. Only the latest ShareInfo is kept, and the task and listener read it when
 * they run rather than capturing it.
 */
package com.zaldevan.carapp.share.qq;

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
import com.zaldevan.carapp.util.PackageUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.image.ImageOptions;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Desc: qq分享类
 */
public class QQShareManager {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * The most recent share request; a new share() overwrites it, and the task and the listener
     * callbacks read whatever is stored at the time they run.
     */
    @Nullable
    private ShareInfo shareInfo;
    /**
     * Set only once a share is actually handed to Tencent, so until then onActivityResult ignores
     * results.
     */
    @Nullable
    private QQShareListener qqListener;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile QQShareManager instance;

    public static QQShareManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (QQShareManager.class) {
                if (instance == null) {
                    instance = new QQShareManager();
                }
            }
        }
        return instance;
    }

    private QQShareManager() {

    }

    public boolean isQQInstalled() {
        return PackageUtil.hasPackage(CarApp.getInstance(), QQ_PACKAGE_NAME);
    }

    /**
     * Mutates the caller's ShareInfo by setting its target before storing it.
     */
    public void share(@NonNull ShareInfo shareInfo) {
        shareInfo.setTarget(ShareTarget.QQ_FRIEND);
        this.shareInfo = shareInfo;
        new ShareToQQTask().execute();
    }

    private class ShareToQQTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays null when no request is stored, and the null is passed on to onPostExecute.
            String shareImgPath = null;
            if (shareInfo != null) {
                LogUtil.log("shareToQQ imgUrl = " + shareInfo.getImageUrl());
                shareImgPath = ImageOptions.cachedFilePath(shareInfo.getImageUrl());
            }
            return shareImgPath;
        }

        @Override
        protected void onPostExecute(@NonNull String bitmap) {
            shareWithImage(bitmap);
        }

        protected void shareWithImage(@NonNull String shareImgPath) {
            LogUtil.log("shareToQQ shareImgPath = " + shareImgPath);
            ShareInfo shareInfo = QQShareManager.this.shareInfo;
            if (shareInfo != null) {
                final Bundle params = new Bundle();
                // Three cases: no text and no image sends nothing; no text but an image sends a
                // local-image share; text sends a link share with target URL, title, summary and
                // an optional image.
                if (TextUtils.isEmpty(shareInfo.getContent())) {
                    // 没有文字分享
                    if (TextUtils.isEmpty(shareImgPath)) {
                        // 如果图片为空，什么也不做
                        return;
                    } else {
                        // 分享本地图片
                        params.putString("imageLocalUrl", shareImgPath);
                        params.putInt("req_type", 5);
                        params.putInt("cflag", 2);
                    }
                } else {
                    // 有分享文字
                    if (!TextUtils.isEmpty(shareImgPath)) {
                        // In the text case the same local path goes under "imageUrl", not
                        // "imageLocalUrl".
                        params.putString("imageUrl", shareImgPath);
                    }
                    params.putInt("req_type", 1);
                    params.putString("targetUrl", shareInfo.getUrl());
                    params.putString("title", shareInfo.getTitle());
                    params.putString("summary", shareInfo.getContent());
                }
                // Added in both the image-only and the text case.
                params.putString("appName", DisplayUtils.getString(R.string.app_name));
                // Re-reads the field rather than the local copy; if the activity is gone or
                // finishing, the share is dropped without any report.
                if (QQShareManager.this.shareInfo != null) {
                    Activity activity = QQShareManager.this.shareInfo.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // A fresh listener per share replaces the previous one, so only the latest
                        // share's result is routed.
                        qqListener = new QQShareListener();
                        // Created with the application context for each share.
                        Tencent tencent = Tencent.createInstance(QQ_APP_ID, CarApp.getInstance());
                        tencent.shareToQQ(activity, params, qqListener);
                    }
                }
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; results arriving before any share
     * reached Tencent are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    private class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // Reports against the ShareInfo stored when the callback fires, which a newer share()
            // may have replaced.
            ShareHelper.getInstance().reportShareResult(R.string.share_success, true, shareInfo);
        }

        @Override
        public void onError(UiError uiError) {
            ShareHelper.getInstance().reportShareResult(R.string.share_fail, false, shareInfo);
        }

        @Override
        public void onCancel() {
            ShareHelper.getInstance().reportShareResult(R.string.share_cancel, false, shareInfo);
        }
    }
}
