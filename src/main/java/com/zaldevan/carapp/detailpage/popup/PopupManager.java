/*
 * Loads popup policies for a car detail page and turns them into at most one scheduled popup per
 * load. onDataReady starts a fetch from the shared DetailPopupManager. Each result is parsed into
 * PopupPolicy objects, the previous providers are detached and replaced by one provider per
 * supported policy, and the providers are then asked in list order to schedule until one accepts.
 * All providers share the same DetailPopupManager, so show counts recorded by one are seen by
 * every checker. onDestroy cancels any pending fetch and removes scheduled tasks.
 */
package com.zaldevan.carapp.detailpage.popup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.detailpage.popup.DetailPopupManager;
import com.zaldevan.carapp.data.detailpage.popup.RawPopupPolicies;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.popup.appoint.AppointPopupProvider;
import com.zaldevan.carapp.detailpage.giftpopup.WelcomeGiftPopup;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Subscriber;

/**
 * The type Popup manager.
 */
public class PopupManager {

    /**
     * The constant TAG.
     */
    public static final String TAG = "detail_page_popup";

    /**
     * The Popups.
     */
    @NonNull
    private List<PopupProvider> popups = new ArrayList<>(1);

    /**
     * The Policy repository.
     */
    @NonNull
    private DetailPopupManager policyRepository = new DetailPopupManager();

    /**
     * The Parser.
     */
    @NonNull
    private PopupPolicyParser parser = new PopupPolicyParser();

    /**
     * The Subscription.
     */
    @Nullable
    private Subscription subscription;

    /**
     * The Activity.
     */
    @NonNull
    private Activity activity;

    /**
     * The Detail page controller.
     */
    @NonNull
    private DetailPageController detailPageController;

    /**
     * The Page name.
     */
    @NonNull
    private String pageName;

    /**
     * Instantiates a new Popup manager.
     *
     * @param activity             the activity
     * @param detailPageController the detail page controller
     * @param pageName             the page name
     */
    public PopupManager(@NonNull Activity activity,
                        @NonNull DetailPageController detailPageController,
                        @NonNull String pageName) {
        this.activity = activity;
        this.detailPageController = detailPageController;
        this.pageName = pageName;
    }

    /**
     * On data ready.
     *
     * @param pageData the page data
     */
    public void onDataReady(@Nullable DetailPageData pageData) {
        // Null or invalid data starts no fetch and leaves the current providers in place.
        if (pageData != null && pageData.checkModelDataVaild()) {
            fetchPolicies(pageData);
        }
    }

    /**
     * Clear popups.
     */
    private void clearPopups() {
        for (PopupProvider popup : popups) {
            popup.detach();
        }
        popups.clear();
    }

    /**
     * Fetch policies.
     *
     * @param pageData the page data
     */
    private void fetchPolicies(@NonNull final DetailPageData pageData) {
        LogUtil.logValue(TAG, "Prepare for popup, fetch policy..........");
        // A newer load cancels the older fetch, so only the latest result rebuilds the providers.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // car_id selects which car's policies are fetched.
        subscription = policyRepository.fetchPolicies(pageData.car_id).subscribe(
                new Subscriber() {
            @Override
            public void onNext(Object o) {
                // The subscriber is raw, so each emitted item is cast here.
                onPoliciesFetched((RawPopupPolicies) o);
            }

            @Override
            public void onCompleted() {
                // Nothing to do on completion.
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed fetch shows no popup.
            }

            /**
             * On policies fetched.
             *
             * @param rawPopupPolicies the raw popup policies
             */
            public void onPoliciesFetched(RawPopupPolicies rawPopupPolicies) {
                List<PopupPolicy> policies = parser.parse(rawPopupPolicies);
                LogUtil.logValue(TAG, "Fetch policy over");
                // Old providers are detached first, which removes their pending show tasks before
                // new ones are built.
                clearPopups();
                for (PopupPolicy popupPolicy : policies) {
                    LogUtil.logValue(TAG, "Has got the policy: " + popupPolicy.toString());
                    // Policies whose type has no provider here, such as BOOKMARK or NONE, yield
                    // null and are dropped.
                    PopupProvider popup = createPopup(pageData, popupPolicy);
                    if (popup != null) {
                        LogUtil.logValue(TAG, "Add the valid policy: " + popupPolicy.toString());
                        popups.add(popup);
                    }
                }
                tryShowPopups();
            }
        });
    }

    /**
     * Try show popups.
     */
    private void tryShowPopups() {
        for (PopupProvider popup : popups) {
            // Stops at the first provider that schedules, so each load schedules at most one
            // popup; for a parsed order of [PRICE_REMIND, WELCOME], WELCOME is asked only if
            // PRICE_REMIND's checker refuses or a popup is already showing.
            if (popup.trySchedule()) {
                break;
            }
        }
    }

    /**
     * Create popup.
     *
     * @param pageData    the page data
     * @param popupPolicy the popup policy
     * @return the popup provider
     */
    @Nullable
    private PopupProvider createPopup(@NonNull DetailPageData pageData,
                                      @NonNull PopupPolicy popupPolicy) {
        PopupProvider popupProvider = null;
        // PRICE_REMIND and DETAIL_APPOINT share AppointPopupProvider, which picks the dialog by
        // type when showing.
        switch (popupPolicy.popupType) {
            case PRICE_REMIND:
            case DETAIL_APPOINT:
                popupProvider = new AppointPopupProvider(activity, detailPageController,
                        policyRepository, pageName);
                break;
            case WELCOME:
                popupProvider = new WelcomeGiftPopup(activity, detailPageController,
                        policyRepository, pageName);
                break;
            default:
                break;
        }
        if (popupProvider != null) {
            // attach must run before trySchedule because it builds the checker, and without a
            // checker trySchedule in BasePopupProvider returns false.
            popupProvider.attach(pageData, popupPolicy);
        }
        return popupProvider;
    }

    /**
     * On destroy.
     */
    public void onDestroy() {
        // Unsubscribing first keeps a late fetch result from creating providers after the page is
        // destroyed.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        for (PopupProvider popup : popups) {
            popup.detach();
        }
        clearPopups();
    }

}
