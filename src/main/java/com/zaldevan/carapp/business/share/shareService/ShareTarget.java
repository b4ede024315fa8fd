/*
 * Lists the share channels that menu items and ShareService switch on. toString gives short labels
 * for the WeChat, Weibo and QQ entries.
 */
package com.zaldevan.carapp.business.share.shareService;

/**
 * 定义分享的渠道
 */
public enum ShareTarget {
    /**
     * 微信朋友圈
     */
    WEIXIN_CIRCLE,

    /**
     * 微信好友
     */
    WEIXIN_FRIEND,

    /**
     * 新浪微博
     */
    WEIBO,

    /**
     * qq好友
     */
    QQ_FRIEND,

    /**
     * 短信SMS
     */
    MESSAGE,

    /**
     * 其它分享渠道
     */
    MORE;

    /**
     * WEIXIN_CIRCLE maps to WEIXIN_CIRCLE, WEIXIN_FRIEND to WEIXIN, WEIBO to SINA and QQ_FRIEND to
     * QQ. MESSAGE and MORE fall to the default and return their constant names.
     */
    @Override
    public String toString() {
        String text;
        switch (this) {
            case WEIXIN_CIRCLE:
                text = "WEIXIN_CIRCLE";
                break;
            case WEIXIN_FRIEND:
                text = "WEIXIN";
                break;
            case WEIBO:
                text = "SINA";
                break;
            case QQ_FRIEND:
                text = "QQ";
                break;
            default:
                text = super.toString();
                break;
        }
        return text;
    }
}
