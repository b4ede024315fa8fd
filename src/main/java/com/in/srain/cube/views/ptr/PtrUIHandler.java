/*
 * Callbacks an implementer receives to follow a pull-to-refresh frame through its refresh cycle
 * and each position change, along with touch state, a status byte and the shared position
 * indicator.
 */
package com.in.srain.cube.views.ptr;

import com.in.srain.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    //复位
    void onUIReset(PtrFrameLayout frame);

    /**
     * 准备刷新
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * 开始刷新
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * 刷新完成
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 位置变化
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
