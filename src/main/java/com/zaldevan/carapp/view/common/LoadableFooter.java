/*
 * Contract for a list footer: a view, a FooterState, and a Loader the footer calls to start
 * loading. Setting None and then the wanted state forces a rebuild of the same state.
 */
package com.zaldevan.carapp.view.common;

import android.view.View;

/**
 * 加载底部条，定义底部栏状态、视图提供和加载回调
 */
public interface LoadableFooter {

    /**
     * 底部元素所需要显示的状态
     */
    enum FooterState {
        Idle, Loading, Fail,
        // 提供一个空状态用于强制更新
        None
    }

    interface Loader {
        void load();
    }

    /** 设置按钮状态。
     * 状态必须发生改变才会进行操作，如果需要强制更新，必须改变设置为
     * {@link com.zaldevan.carapp.view.common.LoadableFooter.FooterState#None}。
     */
    void setState(FooterState state);

    FooterState getState();

    View getView();

    void setLoader(Loader loader);
}
