/*
 * Contract between the mine page's presenter and its view. The presenter takes the page's user
 * actions, such as opening pages, logging in, adjusting a price or switching the same-car section.
 * The view shows the item list, the loading states, the login dialog and car info, and supplies
 * the Activity the presenter needs.
 */
package com.zaldevan.carapp.business.mine;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.StartablePresenter;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.listing.ListingExtras;

import java.util.List;
import java.util.Map;

public interface MineContract {
    interface Presenter extends StartablePresenter<MineContract.View> {
        /**
         * 打开下一个页面
         */
        void openRoute(@Nullable String route);

        /**
         * 打开反馈界面。
         */
        void openFeedback();

        /**
         * 打开设置界面。
         */
        void openSetting();

        /**
         * 打开收藏页面。
         *
         */
        void openBookmarks();

        /**
         * 打开预约记录页面。
         *
         */
        void openAppointments();

        /**
         * 打开调价界面
         */
        void openDiscount();

        /**
         * 打开订阅页面。
         *
         */
        void openSubscriptions();

        /**
         * 打开浏览历史页面。
         *
         */
        void openBrowseHistory();

        /**
         * 打开一个网页。
         *
         * @param url 网址
         */
        void openUrl(@NonNull String url);

        /**
         * 打开车辆评估指南。
         *
         */
        void openEvacuateGuide();

        /**
         * trackMap may be null; DefaultMinePresenter adds each of its entries to the car page
         * address as a query parameter.
         */
        void openCarDetail(@NonNull String carId, @Nullable Map<String, String> trackMap);

        void openBargains();

        void openHistoryWeb();

        void openC1Schedules();

        void openC2Schedules();

        void openMaintenance();

        void openRepair();

        void openCreditCenter();

        void callCustomerService();

        /**
         * Opens the same car page with a share tag added to the tracking map.
         */
        void openShareCar(@NonNull String carId);

        /**
         * In DefaultMinePresenter the list is rebuilt only when this or disableSameCar actually
         * changes the mode.
         */
        void enableSameCar();

        void disableSameCar();

        void showCarInfo(@NonNull ListingExtras extras);

        /**
         * DefaultMinePresenter ignores a null or empty argument, and also needs a latest sale
         * record and an attached view.
         */
        void adjustPrice(@Nullable String price);

        void markPromptShown();

        /**
         * The source is handed to showLoginDialog; a successful login refreshes the page and
         * reloads user data.
         */
        void login(String source);
    }

    interface View extends BaseView {
        void showLoginDialog(@Nullable String source, @Nullable String fromTag, @Nullable LoginDialog.LoginDialogListener listener);

        /**
         * Must not be null, because its Activity backs the verification-code callback of a price
         * adjustment.
         */
        @NonNull
        Activity getActivity();

        void showItems(List<MineItem> mineItems);

        void setLoading(boolean b);

        /**
         * Called on every refresh with whether the user has a sale record.
         */
        void setSameCarLoading(boolean loading);

        void showCarInfo(ListingExtras extras);

        void isReady();

    }
}
