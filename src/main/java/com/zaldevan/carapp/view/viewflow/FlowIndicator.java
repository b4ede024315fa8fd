package com.zaldevan.carapp.view.viewflow;

/**
 * ViewFlow 的页码指示器
 */
public interface FlowIndicator extends ViewFlow.OnViewSwitchListener {

    void setViewFlow(ViewFlow view);

    /**
     * ViewFlow 滚动时调用, 参数同 View.onScrollChanged
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
