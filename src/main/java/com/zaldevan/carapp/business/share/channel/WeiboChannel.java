/*
 * Shares to Sina Weibo: the base class prepares the coded link, event prefix and builder. This
 * channel logs its Weibo event, then adds the activity and image callback and passes the built
 * ShareInfo to the helper's shareToWeibo.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class WeiboChannel extends ShareChannel {
    /**
     * 微博
     */
    private static final String CODE = "606";

    /**
     * 处理统计的分享事件
     */
    private static final String SUFFIX = "_share_sina_weibo";


    @Override
    protected String getCode() {
        return CODE;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      @Nullable Map<String, String> shareParams) {
        super.share(context, shareInfo, shareParams);

        // A DETAIL share logs detail_share_sina_weibo. This needs eventName, so it must come after
        // the base share.
        trackEvent(eventName + SUFFIX);

        ShareHelper.getInstance().shareToWeibo(shareBuilder
                .setActivity(activity)
                .setImage(shareInfo.getImage())
                .build());
    }
}
