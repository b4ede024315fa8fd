/*
 * Attaches a CommonPullDownHeader to the PtrFrameLayout with id pull_down_layout inside a host
 * view. The refresh is only visual: onRefreshBegin schedules refreshComplete a millisecond later,
 * so no data is loaded and the header returns right away. When host, activity or frame is
 * unusable, the call does nothing.
 */
package com.zaldevan.carapp.view.pullDownView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.in.srain.cube.views.ptr.PtrDefaultHandler;
import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;

/**
 * 下拉刷新帮助类
 */

public class PullDownHelper {

    /**
     * 设置 List, grid 头部下拉刷新控件
     *
     * @param host     放置下拉刷新控件容器 view
     * @param activity 放置下拉刷新控件容器 view 所在的 activity
     */
    public static void bindPullDownHeader(View host, Activity activity) {
        // This returns without binding when the host is not a ViewGroup, or when the activity is
        // null or already finishing.
        if (host == null || !(host instanceof ViewGroup) || activity == null || activity.isFinishing()) {
            return;
        }
        // findViewById also checks the host itself, so the host may be the frame. If no view has
        // this id, nothing is bound.
        final PtrFrameLayout ptrFrame = (PtrFrameLayout) host.findViewById(R.id.pull_down_layout);
        if (ptrFrame != null) {
            CommonPullDownHeader header = new CommonPullDownHeader(activity);
            ptrFrame.setHeaderView(header);
            ptrFrame.addPtrUIHandler(header);
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling is allowed only when the library's default check reports that the
                    // content can be pulled down.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // 延迟 1ms 后执行
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Posting this defers completion until after onRefreshBegin has
                            // returned, rather than completing inside the frame's own callback.
                            ptrFrame.refreshComplete();
                        }
                    }, 1);
                }
            });
        }
    }
}
