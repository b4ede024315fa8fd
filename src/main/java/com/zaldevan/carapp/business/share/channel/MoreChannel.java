/*
 * Shares through other apps: the base class builds the link, this channel logs its event, and then
 * passes the content and link to the helper's shareByOtherApps.
 */
package com.zaldevan.carapp.business.share.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.util.ShareHelper;

import java.util.Map;

public class MoreChannel extends ShareChannel {

    /**
     * 事件名称的后缀
     */
    private static final String SUFFIX = "_share_more";

    @Override
    protected String getCode() {
        // Returns null, so this channel passes no channel code to the URL helper.
        return null;
    }

    @Override
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      @Nullable Map<String, String> shareParams) {

        super.share(context, shareInfo, shareParams);

        // For a WEBVIEW share tagged home, this logs webview_home_click_share_more.
        trackEvent(eventName + SUFFIX);

        // Passes the content and shareUrl, the url with the share parameters added.
        ShareHelper.getInstance().shareByOtherApps(activity, shareInfo.getContent(),
                shareUrl);

    }
}
