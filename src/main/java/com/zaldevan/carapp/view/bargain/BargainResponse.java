/*
 * Reply to a bargain or booking submission: the server's notice texts and whether the offered
 * price was below the owner's floor price.
 */
package com.zaldevan.carapp.view.bargain;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.IntentResponse;

/**
 * 砍价(及预约)提交的返回
 */
@NoProguard
public class BargainResponse extends IntentResponse {
    /**
     * 服务器的提示文字
     */
    public String notice_message;
    /**
     * 特别提示, 如出价过低时建议的最低价
     */
    public String special_notice;
    private boolean price_low;

    /**
     * 出价是否低于车主底价
     */
    public boolean isBargainPriceLow() {
        return price_low;
    }
}
