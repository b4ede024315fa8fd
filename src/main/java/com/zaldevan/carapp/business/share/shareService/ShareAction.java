package com.zaldevan.carapp.business.share.shareService;

import android.content.Context;

/**
 * 处理分享的事件
 */
public interface ShareAction {

    /**
     * 处理具体的分享行为
     *
     * @param target    参考{@link ShareTarget}
     * @param context   上下文
     * @param shareInfo 参考{@link ShareInfo}
     */
    void share(ShareTarget target, Context context, ShareInfo shareInfo);
}
