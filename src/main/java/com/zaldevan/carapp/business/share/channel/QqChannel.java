/*
 * Shares to a QQ friend: the base class fills in shareUrl, eventName, activity and a builder. This
 * channel logs the QQ event, adds the activity and image callback to the builder, and hands the
 * built ShareInfo to the helper's shareToQq.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class QqChannel extends ShareChannel {
    /**
     * qq好友
     */
    private static final String CODE = "605";

    /**
     * 处理统计的分享事件
     */
    private static final String SUFFIX = "_share_QQ";

    @Override
    protected String getCode() {
        return CODE;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      @Nullable Map<String, String> shareParams) {

        super.share(context, shareInfo, shareParams);

        trackEvent(eventName + SUFFIX);

        // The builder already holds the title, content, coded shareUrl and image URL from the base
        // class. Only the activity and image callback are added here.
        ShareHelper.getInstance().shareToQq(shareBuilder
                .setActivity(activity)
                .setImage(shareInfo.getImage())
                .build());

    }
}
