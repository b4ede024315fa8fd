/*
 * Mutable holder for the screen, control and session a request came from, passed into
 * RequestSender.request; toString joins all four fields for logging.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.Nullable;

public class ViewInfo {

    /**
     * 用来区分用户请求发生的界面
     */
    @Nullable
    public String viewType;

    /**
     * 用来区分相同界面下的不同控件
     */
    public int viewId;

    public boolean needShowVerifyCode;

    /**
     * 区分一些特殊的页面
     */
    public int sessionId;

    @Override
    public String toString() {
        return "ViewType->" + viewType + ", ViewId->" + viewId + ", sessionId->" +sessionId + ", needShowVerifyCode->"
                +needShowVerifyCode;
    }

}
