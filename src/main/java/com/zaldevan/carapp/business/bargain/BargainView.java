package com.zaldevan.carapp.business.bargain;

import com.zaldevan.carapp.detailpage.bargain.BargainLoadingListener;

/**
 * Implemented by BargainDialog. The presenter drives it through bindBargainInfo and the listener
 * methods.
 */
public interface BargainView {

    /**
     * 绑定砍价数据到 View，但是不显示弹窗.
     * @param bargainInfo 砍价数据.
     */
    void bindBargainInfo(BargainInfo bargainInfo);

    /**
     * 添加列表项监听器.
     * @param listener {@link BargainLoadingListener}
     */
    void addItemListener(BargainLoadingListener listener);

    /**
     * 取消添加监听器.
     * @param listener {@link BargainLoadingListener}
     */
    void removeItemListener(BargainLoadingListener listener);

    void release();

    boolean isShowing();
}
