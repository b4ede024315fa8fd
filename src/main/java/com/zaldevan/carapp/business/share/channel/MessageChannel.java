/*
 * Shares by SMS: once the base class has prepared the link, this logs a statistics event and
 * passes the share content and that link to the helper's sendSms.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class MessageChannel extends ShareChannel {
    /**
     * 短信SMS
     */
    private static final String CODE = "607";

    /**
     * 处理统计的分享事件
     */
    private static final String SUFFIX = "_share_message";

    @Override
    protected String getCode() {
        return CODE;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      Map<String, String> shareParams) {
        // The base share must run first, because it sets eventName, shareUrl and activity, which
        // are used below.
        super.share(context, shareInfo, shareParams);
        // The event name is the base prefix plus the SMS suffix, so a DETAIL share logs
        // detail_share_message.
        trackEvent(eventName + SUFFIX);
        ShareHelper.getInstance().sendSms(activity, shareInfo.getContent(), shareUrl);
    }
}
