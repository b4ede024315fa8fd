package com.in.srain.cube.views.ptr;

import android.view.View;

/**
 * 下拉刷新的回调: 判断能否开始刷新, 并在刷新开始时被通知
 */
public interface PtrHandler {

    /**
     * 检查是否满足开始刷新的条件
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * 刷新开始
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
