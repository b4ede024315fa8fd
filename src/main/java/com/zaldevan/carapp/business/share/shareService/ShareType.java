/*
 * Share kinds, each with a string used in two places: in parcels, and for DETAIL in event names.
 * fromString reverses toString, and any text it does not recognize becomes WEBVIEW.
 */
package com.zaldevan.carapp.business.share.shareService;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum ShareType {
    /**
     * 二手车分享的类型
     */
    DETAIL("detail"),

    /**
     * 交易类分享的类型
     */
    TRADE("_trade"),

    /**
     * 业务内置的页面分享的类型
     */
    WEBVIEW("");

    private String value;

    ShareType(String value) {
        this.value = value;
    }

    /**
     * Returns the value, not the constant name, so TRADE prints _trade. ShareChannel relies on
     * this for TRADE event names.
     */
    @Override
    public String toString() {
        return value;
    }

    @NonNull
    public static ShareType fromString(@Nullable String text) {
        ShareType type;
        // Null is mapped before the switch, because switching on a null String throws. Null,
        // WEBVIEW's own value and any unknown text all give WEBVIEW.
        switch (text != null ? text : "") {
            case "detail":
                type = DETAIL;
                break;
            case "_trade":
                type = TRADE;
                break;
            case "":
                type = WEBVIEW;
                break;
            default:
                type = WEBVIEW;
                break;
        }
        return type;
    }
}
