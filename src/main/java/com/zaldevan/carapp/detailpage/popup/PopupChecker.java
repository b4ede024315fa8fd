package com.zaldevan.carapp.detailpage.popup;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.detailpage.popup.DetailPopupManager;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;

/**
 * A common class to handle the show policy.
 */
public class PopupChecker {

    /**
     * The Detail page data.
     */
    @NonNull
    private final DetailPageData detailPageData;

    /**
     * The Show times repository.
     */
    @NonNull
    private final DetailPopupManager policyRepository;

    /**
     * The Detail page controller.
     */
    @NonNull
    private final DetailPageController detailPageController;

    /**
     * The Popup policy.
     */
    @NonNull
    private final PopupPolicy popupPolicy;

    /**
     * Instantiates a new Popup checker.
     *
     * @param detailPageData       the detail page data
     * @param policyRepository     the policy repository
     * @param popupPolicy          the popup policy
     * @param detailPageController the detail page controller
     */
    public PopupChecker(@NonNull DetailPageData detailPageData,
                        @NonNull DetailPopupManager policyRepository,
                        @NonNull PopupPolicy popupPolicy,
                        @NonNull DetailPageController detailPageController) {
        this.policyRepository = policyRepository;
        this.popupPolicy = popupPolicy;
        this.detailPageData = detailPageData;
        this.detailPageController = detailPageController;
    }

    /**
     * if can show popup.
     *
     * @return can pop up:true/ can not:false
     */
    public boolean canShow() {
        PopupType popupType = popupPolicy.popupType;
        // All conditions must hold: base data present, page not locked, car unsold unless the
        // type's isDisabled returns true, type available for the current login state, and both
        // counts strictly below their limits. A limit of 0 therefore blocks the type; a daily
        // limit of 2 allows a show while today's count is 0 or 1.
        return detailPageData.base != null
                && !detailPageController.isLocked()
                && (!detailPageData.base.sold || popupType.isDisabled())
                && popupType.isAvailable()
                && policyRepository.getTotalShowTimes(popupType) < popupPolicy.totalMaxShowTimes
                && policyRepository.getTodayShowTimes(popupType) < popupPolicy.dailyMaxShowTimes;
    }
}
