package com.zaldevan.carapp.library.model;

import android.support.annotation.Nullable;

/**
 * 兑换结果回调.
 */
public interface ConvertCallback {

    /**
     * @param success 是否兑换成功
     * @param msg     提示信息, 可为 null
     * @param content 兑换得到的内容, 可为 null
     */
    void onConvert(boolean success, @Nullable String msg, @Nullable String content);
}
