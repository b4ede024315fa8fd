package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo SDK's {@code WeiboShareSDK} (not served by any registry). The Weibo
 * share protocol is not rebuilt: a request hands its text to the installed Weibo app through an
 * ordinary send intent, and a response is read from an intent's {@link #EXTRA_ERR_CODE}.
 */
public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context.getApplicationContext(), appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {
        private final Context mContext;
        private final String mAppKey;
        private boolean mRegistered;

        ShareApi(Context context, String appKey) {
            mContext = context;
            mAppKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            mRegistered = isWeiboAppInstalled();
            return mRegistered;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            response.onResponse(baseResponse);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (request == null || request.multiMessage == null || !request.multiMessage.checkArgs()
                    || !isWeiboAppInstalled()) {
                return false;
            }
            // Only the message's text goes into the intent, and its image is dropped, even though
            // the Weibo SDK shares the ImageObject as well. An image-only message passes checkArgs
            // and is sent with no text at all.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.setType("text/plain");
            if (request.multiMessage.textObject != null) {
                intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
