/*
 * Shows the two appointment-style popups, the detail appointment dialog and the price reminder
 * popup, once BasePopupProvider's delayed task decides a popup may appear and has already recorded
 * the show. Each path logs show, submit and close events named from the page name and the popup
 * type's name. On submit, each path hands a request marked DIRECT to DetailPageController.appoint.
 */
package com.zaldevan.carapp.detailpage.popup.appoint;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceAppointUtil;
import com.zaldevan.carapp.data.detailpage.popup.DetailPopupManager;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.appoint.AppointSubmitDialog;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.popup.BasePopupProvider;
import com.zaldevan.carapp.detailpage.popup.PopupType;
import com.zaldevan.carapp.detailpage.pricetweak.PriceReminderPopup;
import com.zaldevan.carapp.detailpage.pricetweak.PriceTweakHintView;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;

/**
 * The type Appoint popup provider.
 */
public class AppointPopupProvider extends BasePopupProvider {

    /**
     * Instantiates a new Appoint popup provider.
     *
     * @param activity             the activity
     * @param detailPageController the detail page controller
     * @param policyRepository     the policy repository
     * @param pageName             the page name
     */
    public AppointPopupProvider(@NonNull Activity activity,
                                @NonNull DetailPageController detailPageController,
                                @NonNull DetailPopupManager policyRepository,
                                @NonNull String pageName) {
        super(activity, detailPageController, policyRepository, pageName);
    }

    /**
     * Show popup.
     *
     * @param popupType the popup type
     */
    @Override
    protected void showPopup(@NonNull PopupType popupType) {
        // detailPageData stays null until attach runs, and with no data there is nothing to build
        // a request from.
        if (detailPageData == null) {
            return;
        }
        switch (popupType) {
            case DETAIL_APPOINT:
                showDetailAppointPopup(detailPageData);
                break;
            case PRICE_REMIND:
                showPriceRemindPopup(detailPageData);
                break;
            // Other types are ignored because PopupManager only creates this provider for
            // DETAIL_APPOINT and PRICE_REMIND.
            default:
                break;
        }
    }

    /**
     * Show detail appoint popup.
     *
     * @param detailPageData the detail page data
     */
    private void showDetailAppointPopup(@NonNull final DetailPageData detailPageData) {
        // The show runs after a delay on the main thread, so the activity may already be
        // finishing; in that case no dialog is shown and no event is logged.
        if (!activity.isFinishing()) {
            // For pageName "detail" this logs "detail_detail_appoint_popup_show", since getName
            // returns the enum constructor's first argument.
            StatisticUtils.logEvent(pageName + "_" + PopupType.DETAIL_APPOINT.getName()
                    + "_popup_show");
            AppointSubmitDialog submitDialog = new AppointSubmitDialog();
            submitDialog.setListener(new AppointSubmitDialog.SubmitListener() {
                @Override
                public void onSubmit(String verifyCode) {
                    // The request uses the car id, a fixed source label, an empty third argument,
                    // the DETAIL appoint type and the code the user typed in the dialog.
                    AppointRequest request = new AppointRequest(detailPageData.car_id,
                            "详情页-Android-预约咨询-7", "", AppointConstants.AppointType.DETAIL,
                            verifyCode);
                    request.setDisplayMode(AppointRequest.DisplayMode.DIRECT);
                    detailPageController.appoint(request);
                    StatisticUtils.logEvent(pageName + "_" + PopupType.DETAIL_APPOINT.getName()
                            + "_popup_submit");
                }

                @Override
                public void onCancel() {
                    StatisticUtils.logEvent(pageName + "_" + PopupType.DETAIL_APPOINT.getName()
                            + "_popup_close");
                }
            });
            // The submit dialog is hosted inside a CommonDialog that uses the common_dialog style.
            new CommonDialog(activity, R.style.common_dialog, submitDialog).show();
        }
    }

    /**
     * Show price remind popup.
     *
     * @param detailPageData the detail page data
     */
    private void showPriceRemindPopup(@NonNull DetailPageData detailPageData) {
        if (!activity.isFinishing()) {
            StatisticUtils.logEvent(pageName + "_" + PopupType.PRICE_REMIND.getName()
                    + "_popup_show");
            // The popup is tied to the detail page key and gets a PriceTweakHintView as its tweak
            // listener.
            final PriceReminderPopup popup = new PriceReminderPopup(PageId.DETAIL.pageKey);
            popup.setTweakListener(new PriceTweakHintView());
            // info is built from the page data up front and captured by the listener, which fills
            // in its remaining fields only when the user submits.
            final PriceAppointInfo info = PriceAppointUtil.createInfo(detailPageData, "详情页-Android-降价通知-3", "detailpage_appoint_pos_3");
            popup.setAppointInfo(info);
            popup.setSubmitListener(new PriceReminderPopup.SubmitListener() {

                @Override
                public void onSubmit(String note, String currentPrice) {
                    // The popup passes the chosen price and then the phone field's text, handled
                    // as in PriceAppointUtil.showRemindPopup.
                    info.setDisplayMode(AppointRequest.DisplayMode.DIRECT);
                    info.setNote(note);
                    info.setVerifyCode(currentPrice);
                    // The filled PriceAppointInfo goes to the same appoint entry point that the
                    // detail appointment uses.
                    detailPageController.appoint(info);
                    StatisticUtils.logEvent(pageName + "_" + PopupType.PRICE_REMIND.getName()
                            + "_popup_submit");
                }

                @Override
                public void onCancel() {
                    StatisticUtils.logEvent(pageName + "_" + PopupType.PRICE_REMIND.getName()
                            + "_popup_close");
                }
            });
            // Unlike the appointment dialog, this popup uses the animationTransparentDialog style.
            new CommonDialog(activity, R.style.animationTransparentDialog, popup).show();
        }
    }
}
