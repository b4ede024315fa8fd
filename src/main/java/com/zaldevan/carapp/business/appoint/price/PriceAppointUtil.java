/*
 * Builds price-drop reminder requests from detail-page data and shows the reminder popup over the
 * foreground page. createInfo and createInfoWithSource copy the car id and base price into a
 * PriceAppointInfo and apply any reminder config. showRemindPopup shows the popup only when the
 * foreground page matches the caller's page id; on submit the popup writes the chosen price and
 * code into the same info object and hands it to AppointService. Popup show, submit and close each
 * log an event named from the source and the popup type.
 */
package com.zaldevan.carapp.business.appoint.price;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointService;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.popup.PopupType;
import com.zaldevan.carapp.detailpage.pricetweak.PriceReminderPopup;
import com.zaldevan.carapp.detailpage.pricetweak.PriceTweakSuccessGuide;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;

/**
 * Also holds tracking-id strings naming page and entry: 1 to 4 for detail-page reminders, 5 to 9
 * for favourites, bargaining, buy-car and recommendation pages.
 */
public class PriceAppointUtil {

    //详情页-Android-降价通知-1
    public static final String trackingId1 = "详情页-Android-降价通知-1";

    //详情页-Android-降价通知-2
    public static final String trackingId2 = "详情页-Android-降价通知-2";

    //详情页-Android-降价通知-3
    public static final String trackingId3 = "详情页-Android-降价通知-3";

    //详情页-Android-降价通知-4
    public static final String trackingId4 = "详情页-Android-降价通知-4";

    //收藏页-Android-预约咨询-1
    public static final String trackingId5 = "收藏页-Android-预约咨询-1";

    //收藏页-Android-降价提醒-1
    public static final String trackingId6 = "收藏页-Android-降价提醒-1";

    //砍价页-Android-预约咨询-1
    public static final String trackingId7 = "砍价页-Android-预约咨询-1";

    //买车页-Android-降价通知-1
    public static final String trackingId8 = "买车页-Android-降价通知-1";

    //推荐页-Android-降价通知-1
    public static final String trackingId9 = "推荐页-Android-降价通知-1";

    private static final String logTag = "PriceAppointUtil";

    public static PriceAppointInfo createInfo(@NonNull DetailPageData detailPageData, String phone,
                                              String submitSource) {
        // Can still return null when the data has no base section, because it forwards to
        // createInfoWithSource.
        return createInfoWithSource(detailPageData, phone, submitSource, "");
    }

    /**
     * 根据详情页数据创建降价通知信息，车源无基本信息时返回null
     **/
    @Nullable
    public static PriceAppointInfo createInfoWithSource(@NonNull DetailPageData detailPageData, String phone,
                                                        String submitSource, String notes) {
        PriceAppointInfo appointInfo = null;

        if (detailPageData.base != null) {
            // Init with price appoint info
            appointInfo = new PriceAppointInfo(detailPageData.car_id, phone, submitSource, AppointConstants.AppointType.PRICE_REMIND,
                    detailPageData.base.price, detailPageData.base.price, notes);

            // Without this config the type stays DEFAULT and the formatted default suggestion
            // stays in place.
            if (detailPageData.price_evaluate != null && detailPageData.price_evaluate.price_remind != null) {
                DetailPageData.PriceRemind priceRemindConfig = detailPageData.price_evaluate.price_remind;
                appointInfo.setPriceType(OfferPriceState.fromCode(priceRemindConfig.type));
                // An empty desc is ignored by setSuggestText, so the default suggestion survives.
                appointInfo.setSuggestText(priceRemindConfig.desc);
            }
        }
        return appointInfo;
    }

    /**
     * 在前台页面上弹出降价提醒弹窗
     * @return 弹窗是否已展示
     **/
    public static boolean showRemindPopup(@NonNull final PriceAppointInfo appointInfo, final int pageViewId,
                                          @NonNull final String source) {
        boolean isSuccessful = false;

        // Uses the page the lifecycle tracker reports as foreground, not a page passed in by the
        // caller.
        PageContainer launchPageContainer = PageLifecycleTracker.getInstance().getForegroundPage();
        if (launchPageContainer != null) {
            Activity activity = launchPageContainer.getActivity2();
            // A finishing activity is skipped so no dialog is attached to a closing screen.
            if (activity != null && !activity.isFinishing()) {
                // Check if current page view is current foreground page view
                if (pageViewId != launchPageContainer.getPageLevel()) {
                    LogUtil.logValue(logTag, "Show price remind, but launch page view id: " + pageViewId +
                            ", is not foreground page view id: " + launchPageContainer.getPageLevel());
                } else {
                    PriceReminderPopup priceRemindPopup = new PriceReminderPopup(source);
                    priceRemindPopup.setTweakListener(new PriceTweakSuccessGuide());
                    priceRemindPopup.setAppointInfo(appointInfo);
                    priceRemindPopup.setSubmitListener(new PriceReminderPopup.SubmitListener() {
                        @Override
                        public void onSubmit(String remindPrice, String verifyCode) {
                            // Writes into the caller's info object, so the caller sees the chosen
                            // price and code after submit.
                            appointInfo.setNote(remindPrice);
                            appointInfo.setVerifyCode(verifyCode);
                            AppointService.getInstance().appoint(appointInfo);
                            // Event names join source, popup type name and action, e.g. source
                            // plus "_" plus the type name plus "_popup_submit".
                            StatisticUtils.logEvent(source + "_" + PopupType.PRICE_REMIND.getName() + "_popup_submit");
                        }

                        @Override
                        public void onCancel() {
                            StatisticUtils.logEvent(source + "_" + PopupType.PRICE_REMIND.getName() + "_popup_close");
                        }
                    });

                    new CommonDialog(activity, R.style.animationTransparentDialog, priceRemindPopup).show();
                    // True only after show is called; a missing foreground page, a finishing
                    // activity or a page mismatch all return false.
                    isSuccessful = true;

                    StatisticUtils.logEvent(source + "_" + PopupType.PRICE_REMIND.getName() + "_popup_show");
                }
            }
        }

        return isSuccessful;
    }
}
