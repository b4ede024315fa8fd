/*
 * Drives bargaining on the detail page from the bottom bargain button and from other callers. The
 * constructor registers this object with the DetailPageController and creates an AppointPresenter
 * as the BargainView. bindData stores the car data and wires the button. bargainWithPrice and
 * showBargainDialog reuse that stored data, so they do nothing until bindData has received valid
 * data. Each path builds a BargainInfo through BargainHelper and hands it to bindBargainInfo.
 * Listeners, the showing state and release are forwarded to the presenter.
 */
package com.zaldevan.carapp.detailpage.bargain;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.bargain.BargainView;
import com.zaldevan.carapp.business.booking.AppointPresenter;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.bargain.BargainHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理底部和弹窗的砍价
 */
public class BargainController {

    @NonNull
    private BargainView bargainManager;
    /**
     * 底部砍价按钮
     */
    private View bargainButton;
    @NonNull
    private DetailPageController detailPage;
    /**
     * 车辆数据
     */
    private DetailPageData data;

    public BargainController(@NonNull Activity activity, @NonNull DetailPageController detailPage) {
        this.detailPage = detailPage;
        detailPage.setActionListener(this);
        bargainButton = activity.findViewById(R.id.detail_bargain);
        // The cast requires the activity to be a BaseActivity; any other Activity throws
        // ClassCastException here.
        bargainManager = new AppointPresenter((BaseActivity) activity);
    }

    /**
     * 绑定数据
     */
    public void bindData(@Nullable final DetailPageData data) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }

        // Data is stored only when valid, so an invalid later call leaves the previous valid data
        // and button handler in place.
        this.data = data;

        bargainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("fh", data.first_hop);
                params.put("car_id", data.car_id);
                params.put("button_pos", "detail_bottom");
                // 记录首次提交
                detailPage.recordFirstSubmit("砍价");
                // The popup key is added only while the detail page content is showing.
                if (detailPage.isContentShowing()) {
                    params.put("popup", "collect");
                }
                StatisticUtils.logEventWithParams("detail_page_bargain_hover_click", params);
                // Dialog mode passes -1E06F as the price, the same value BargainInputController
                // compares parseFloatSafely results against.
                BargainInfo info = BargainHelper.createBargainInfoFromDetailPage(data,
                        -1E06F, UserSession.getInstance()
                                .getLoginPhoneNum(), "detail_hover",
                        BargainInfo.BargainMode.SHOW_BARGAIN_DIALOG);
                // Status 1 is set on dialog-mode info, here and in showBargainDialog, but not on
                // direct bargains.
                info.setStatus(1);
                bargainManager.bindBargainInfo(info);

            }
        });
    }

    /**
     * 砍价
     */
    public void bargainWithPrice(String price, String source) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }

        float priceValue;
        // For example, "12.5" goes on as 12.5, "abc" fails parsing and shows the invalid-input
        // toast, and "0" or "-3" are caught by the check below.
        try {
            priceValue = Float.valueOf(price);
        } catch (NumberFormatException e) {
            ToastUtil.showFailToast(R.string.bargain_input_invalid);
            return;
        }
        if (priceValue <= 0) {
            ToastUtil.showFailToast(R.string.bargain_input_invalid);
            return;
        }
        BargainInfo info = BargainHelper.createBargainInfoFromDetailPage(data, priceValue,
                UserSession.getInstance().getLoginPhoneNum(), source,
                BargainInfo.BargainMode.DIRECT_BARGAIN);
        // Direct mode sends the parsed price straight to the presenter, with no dialog status set.
        bargainManager.bindBargainInfo(info);
    }

    /**
     * 显示砍价的弹窗
     */
    public void showBargainDialog(String source) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }

        BargainInfo info = BargainHelper.createBargainInfoFromDetailPage(data,
                -1E06F, UserSession.getInstance().getLoginPhoneNum(),
                source, BargainInfo.BargainMode.SHOW_BARGAIN_DIALOG);
        info.setStatus(1);
        bargainManager.bindBargainInfo(info);
    }

    /**
     * 释放资源
     */
    public void release() {
        bargainManager.release();
    }

    /**
     * 添加砍价监听
     */
    public void addListener(BargainLoadingListener listener) {
        bargainManager.addItemListener(listener);
    }

    /**
     * 删除砍价监听
     */
    public void removeListener(BargainLoadingListener listener) {
        bargainManager.removeItemListener(listener);
    }

    /**
     * 当前是否有砍价界面
     */
    public boolean hasActiveBargain() {
        // Reports whatever the presenter says about its own visibility.
        return bargainManager.isShowing();
    }
}
