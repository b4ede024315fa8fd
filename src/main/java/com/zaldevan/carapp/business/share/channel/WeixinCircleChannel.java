/*
 * Shares to the WeChat circle entry. After the base preparation and the event log, the helper call
 * is chosen by whether the user session reports a login.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class WeixinCircleChannel extends ShareChannel {

    /**
     * 微信朋友圈
     */
    private static final String CODE = "604";

    /**
     * 处理统计的分享事件
     */
    private static final String SUFFIX = "_share_weixin_circle";

    @Override
    protected String getCode() {
        return CODE;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      @Nullable Map<String, String> shareParams) {
        super.share(context, shareInfo, shareParams);

        trackEvent(eventName + SUFFIX);

        // A logged-in user goes to shareToWeixinTimeline with the builder as the base left it,
        // with no image callback. Otherwise shareToWeixinFriends is called with the image callback
        // added.
        if (UserSession.getInstance().isLogin()) {
            ShareHelper.getInstance().shareToWeixinTimeline(shareBuilder.build());
        } else {
            ShareHelper.getInstance().shareToWeixinFriends(shareBuilder
                    .setImage(shareInfo.getImage())
                    .build());
        }

    }
}
