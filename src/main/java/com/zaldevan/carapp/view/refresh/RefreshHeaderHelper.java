/*
 * Applies one shared pull-to-refresh setup to a PtrFrameLayout. It installs a CommonPullDownHeader
 * as both the header view and a UI handler, then sets the resistance, the refresh trigger ratio
 * and the close duration.
 */
package com.zaldevan.carapp.view.refresh;

import android.content.Context;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.zaldevan.carapp.view.pullDownView.CommonPullDownHeader;

/**
 * 统一设置下拉刷新控件的 header 样式
 */
public class RefreshHeaderHelper {

    private static final float RESISTANCE = 1.7f;
    private static final float RATIO_TO_REFRESH = 1.2f;
    private static final int DURATION_TO_CLOSE = 200;

    public static void init(Context context, PtrFrameLayout ptrFrameLayout) {
        // A null context or layout makes the whole call do nothing.
        if (context == null || ptrFrameLayout == null) {
            return;
        }
        CommonPullDownHeader header = new CommonPullDownHeader(context);
        ptrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it receive the layout's pull and refresh
        // state changes.
        ptrFrameLayout.addPtrUIHandler(header);
        // Higher resistance makes the content move less than the finger during a pull.
        ptrFrameLayout.setResistance(RESISTANCE);
        // Refresh triggers once the pull reaches 1.2 times the header height.
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(RATIO_TO_REFRESH);
        ptrFrameLayout.setDurationToClose(DURATION_TO_CLOSE);
    }
}
