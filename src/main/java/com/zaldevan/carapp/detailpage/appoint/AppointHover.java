/*
 * Wires the detail page's price-drop notice hover to an appointment flow. The constructor creates
 * an AppointDispatcher and hands the same instance to the DetailPageController. bindData attaches
 * a click handler that builds a PriceAppointInfo from the page data and dispatches it. release
 * dismisses whatever that dispatcher has shown.
 */
package com.zaldevan.carapp.detailpage.appoint;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointUtil;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;

/**
 * 处理降价通知的Hover
 */
public class AppointHover {
    @NonNull
    private Activity activity;
    /**
     * 预约的总控制器
     */
    private AppointDispatcher appointManager;

    private DetailPageController detailPage;

    public AppointHover(@NonNull Activity activity, DetailPageController detailPage) {
        this.activity = activity;
        this.detailPage = detailPage;
        appointManager = new AppointDispatcher(activity);
        // The page controller shares this dispatcher instance, so dismissAll in release acts on
        // the same object the page was given.
        detailPage.setAppointHandler(appointManager);
    }

    /**
     * 绑定数据
     */
    public void bindData(@Nullable final DetailPageData data) {
        // Nothing is wired for missing or invalid data, or while the activity is finishing, so the
        // hover keeps any earlier click handler.
        if (data == null || !data.checkModelDataVaild() || activity.isFinishing()) {
            return;
        }

        View view = activity.findViewById(R.id.appoint_hover);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page = "详情页-Android-降价通知-2";
                String group = "detailpage_appoint_pos_1";
                PriceAppointInfo info = PriceAppointUtil.createInfo(data, page, group);
                // createInfo can yield null; then neither the first-submit record nor the dispatch
                // happens.
                if (info == null) {
                    return;
                }
                // The first submission is recorded before dispatching and only for a non-null
                // info.
                detailPage.recordFirstSubmit(" 降价通知");
                appointManager.dispatch(info);
            }
        });
    }

    public void release() {
        appointManager.dismissAll();
    }
}
