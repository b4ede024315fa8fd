/*
 * Shares to a WeChat friend: after the base class prepares the coded link and builder and this
 * channel logs its event, it adds the image callback and calls the helper's shareToWeixin.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class WeixinFriendChannel extends ShareChannel {

    /**
     * 微信好友
     */
    private static final String CODE = "603";

    /**
     * 处理统计的分享事件
     */
    private static final String SUFFIX = "_share_weixin_friend";

    @Override
    protected String getCode() {
        return CODE;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      Map<String, String> shareParams) {
        super.share(context, shareInfo, shareParams);

        trackEvent(eventName + SUFFIX);

        // No activity is set on the builder here, unlike the QQ and Weibo channels.
        ShareHelper.getInstance().shareToWeixin(shareBuilder.setImage(shareInfo.getImage())
                .build());
    }
}
