/*
 * Base class for every share channel. Each subclass calls share() first. It stores the activity
 * and ShareInfo, builds shareUrl from the source URL, the extra parameters and the subclass's
 * code, picks a statistics event prefix from the share type, and starts a ShareInfo.Builder.
 * Subclasses then log the prefix plus their own suffix through trackEvent and finish the builder
 * for their platform. The context must be an Activity, because it is cast to one. All of this is
 * held in instance fields, so a second share on the same object overwrites it.
 */
package com.zaldevan.carapp.business.share.channel;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareType;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.storage.UrlHelper;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.Map;

/**
 * 公用的分享抽象类<br>
 * 具体渠道分享的子类继承这个类重写相应的方法
 *
 */
public abstract class ShareChannel {
    /**
     * 事件共同的前缀
     */
    protected static final String SHARE_PREFIX = "_share";

    /**
     * 需要分享的url
     */
    protected String shareUrl;

    /**
     * 处理统计的分享事件
     */
    protected String eventName;

    /**
     * 分享的上下文
     */
    protected Activity activity;
    protected ShareInfo shareInfo;
    /**
     * This is null until share() runs. After that, subclasses add the activity or image and call
     * build().
     */
    protected ShareInfo.Builder shareBuilder;

    /**
     * For WEBVIEW shares this takes the ShareInfo tag, so tag home gives webview_home_click.
     */
    private static final String WEBVIEW_CLICK_FORMAT = "webview_%s_click";

    protected ShareChannel() {
    }

    /**
     * 分享,开始准备数据,用于具体渠道分享
     *
     * @param context     上下文
     * @param shareInfo   参考{@link ShareInfo}
     * @param shareParams 参考{@link Map},分享的时候需要拼接到url的url参数
     */
    public void share(@NonNull Context context, @NonNull ShareInfo shareInfo,
                      @Nullable Map<String, String> shareParams) {

        // 保存活动页面
        activity = (Activity) context;

        // 保存用于分享的信息
        this.shareInfo = shareInfo;

        // 如果有需要拼接到url的参数，进行参数拼接
        shareUrl = RequestHelper.buildUrl(shareInfo.getUrl(), shareParams);

        // 在url后面拼上渠道码
        shareUrl = UrlHelper.appendParams(shareUrl, getCode());

        // DETAIL gives detail. TRADE gives the ShareParams url plus _trade, so order becomes
        // order_trade. A TRADE share without params leaves eventName unset, and on a new channel
        // the subclass then logs null plus its suffix.
        switch (shareInfo.getType()) {
            case DETAIL:
                eventName = ShareType.DETAIL.toString();
                break;

            case TRADE:
                if (shareInfo.getParams() != null) {
                    eventName = shareInfo.getParams().getUrl()
                            + ShareType.TRADE.toString();
                }
                break;

            case WEBVIEW:
                eventName = String.format(WEBVIEW_CLICK_FORMAT, shareInfo.getTag());
                break;
            default:
                break;
        }
        // Copies the title, content and image URL, but sets shareUrl in place of the source URL.
        // The type is not set, so the built ShareInfo falls back to WEBVIEW, and the tag and
        // params are not copied.
        shareBuilder = new ShareInfo.Builder()
                .setTitle(shareInfo.getTitle())
                .setContent(shareInfo.getContent())
                .setUrl(shareUrl)
                .setImageUrl(shareInfo.getImageUrl());
    }

    /**
     * 每个分享渠道返回不同的渠道码，拼接在分享的url后面
     *
     * @return 各个渠道的渠道码
     */
    protected abstract String getCode();

    /**
     * 用来处理具体的统计事件
     *
     * @param event 特定的事件
     */
    protected void trackEvent(String event) {
        // Uses the ShareParams map when there is one. Otherwise an ArrayMap is created, so the url
        // entry can still be added.
        Map<String, String> params = null;
        if (shareInfo != null && shareInfo.getParams() != null) {
            params = shareInfo.getParams().getParams();
        }
        if (params == null) {
            params = new ArrayMap<>();
        }
        // Adds the final shareUrl under url unless the caller set one already. When the map came
        // from ShareParams, this put changes that map itself.
        if (!params.containsKey("url")) {
            params.put("url", shareUrl);
        }
        StatisticUtils.logEventWithParams(event, params);
    }
}
