package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's {@code SsoHandler} (not served by any registry). Weibo sign-in is
 * not rebuilt, so an authorization ends at once with a WeiboException.
 */
public class SsoHandler {
    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in is not available for app key "
                + mAuthInfo.getAppKey()));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // No authorization activity is ever started, so no result belongs to this handler.
    }
}
