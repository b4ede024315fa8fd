package com.zaldevan.carapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.share.qq.QQShareManager;
import com.zaldevan.carapp.share.weibo.WeiboShareManager;
import com.zaldevan.carapp.share.weixin.WeiXinShareManager;

/**
 * 分享入口: 微信、微博、QQ、短信和其它应用, 并把结果交给 ShareInfo 带的回调
 */
public class ShareHelper {

    /**
     * 分享过程的回调
     */
    public interface ShareCallback {
        void onShareCancel();

        void onShareResult(@NonNull ShareTarget target, @NonNull String message, boolean success);
    }

    private static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Registers with Weibo and fetches the WeChat app info ahead of the first share.
     */
    public void init() {
        WeiboShareManager.getInstance().registerApp();
        WeiXinShareManager.getInstance().prepareAuth();
    }

    /**
     * 微信好友
     */
    public void shareToWeixin(@NonNull ShareInfo shareInfo) {
        WeiXinShareManager.getInstance().shareToFriend(shareInfo);
    }

    /**
     * 朋友圈, after the saved WeChat token has been checked
     */
    public void shareToWeixinTimeline(@NonNull ShareInfo shareInfo) {
        WeiXinShareManager.getInstance().shareAfterTokenCheck(shareInfo);
    }

    /**
     * 朋友圈
     */
    public void shareToWeixinFriends(@NonNull ShareInfo shareInfo) {
        WeiXinShareManager.getInstance().shareToCircle(shareInfo);
    }

    public void shareToWeibo(@NonNull ShareInfo shareInfo) {
        WeiboShareManager.getInstance().share(shareInfo);
    }

    public void shareToQq(@NonNull ShareInfo shareInfo) {
        QQShareManager.getInstance().share(shareInfo);
    }

    /**
     * Opens the SMS app with the content and the url as the message.
     */
    public void sendSms(Activity activity, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", joinText(content, url));
        startShare(activity, intent);
    }

    /**
     * Lets the user pick any app that takes plain text.
     */
    public void shareByOtherApps(Activity activity, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, joinText(content, url));
        startShare(activity, Intent.createChooser(intent, null));
    }

    /**
     * QQ and Weibo answer through the calling activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        WeiboShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the result and passes it to the share's callback, if it has one.
     */
    public void reportShareResult(int messageRes, boolean success, @NonNull ShareInfo shareInfo) {
        String message = DisplayUtils.getString(messageRes);
        ToastUtil.showToast(message);
        ShareCallback callback = shareInfo.getImage();
        if (callback != null && shareInfo.getTarget() != null) {
            callback.onShareResult(shareInfo.getTarget(), message, success);
        }
    }

    private static String joinText(String content, String url) {
        if (TextUtils.isEmpty(url)) {
            return content == null ? "" : content;
        }
        return TextUtils.isEmpty(content) ? url : content + " " + url;
    }

    private static void startShare(Activity activity, Intent intent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.logValue("ShareHelper", "no app for " + intent);
        }
    }
}
