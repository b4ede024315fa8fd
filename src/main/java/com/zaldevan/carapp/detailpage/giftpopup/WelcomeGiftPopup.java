/*
 * Supplies the limited-time gift popup shown on entering the detail page, as one of the popup
 * providers built on BasePopupProvider. When asked to show a popup, it builds a gift appointment
 * from the inherited page data and hands it to the detail page controller, which does the
 * displaying.
 */
package com.zaldevan.carapp.detailpage.giftpopup;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.detailpage.popup.DetailPopupManager;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.gift.GiftAppointInfo;
import com.zaldevan.carapp.detailpage.popup.BasePopupProvider;
import com.zaldevan.carapp.detailpage.popup.PopupType;

/**
 * 进入详情页时展示限时礼包弹窗
 */
public class WelcomeGiftPopup extends BasePopupProvider {

    public WelcomeGiftPopup(@NonNull Activity activity,
                            @NonNull DetailPageController detailPageController,
                            @NonNull DetailPopupManager policyRepository,
                            @NonNull String carId) {
        super(activity, detailPageController, policyRepository, carId);
    }

    @Override
    protected void showPopup(@NonNull PopupType popupType) {
        // Nothing is shown until the inherited detailPageData has been set, and only the WELCOME
        // type is handled; other types do nothing.
        if (detailPageData != null) {
            switch (popupType) {
                case WELCOME:
                    GiftAppointInfo info = new GiftAppointInfo(detailPageData.car_id,
                            "详情页-Android-限时礼包-1",
                            "",
                            GiftAppointInfo.GiftType.WELCOME);
                    detailPageController.showGift(info);
                    break;
            }
        }
    }
}
