package com.zaldevan.carapp.detailpage.popup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.detailpage.popup.DetailPopupManager;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;

import java.util.concurrent.TimeUnit;

/**
 * Base popup provider.
 */
public abstract class BasePopupProvider implements PopupProvider {

    /**
     * The constant TAG.
     */
    private static final String TAG = "detail_page_popup_popup_provider";

    /**
     * The Activity.
     */
    @NonNull
    protected Activity activity;

    /**
     * The Detail page controller.
     */
    @NonNull
    protected DetailPageController detailPageController;

    /**
     * The Detail page data.
     */
    @Nullable
    protected DetailPageData detailPageData;

    /**
     * The Popup policy.
     */
    @Nullable
    private PopupPolicy popupPolicy;
    /**
     * The Popup checker.
     */
    @Nullable
    private PopupChecker popupChecker;
    /**
     * The Scheduled task.
     */
    private ScheduledPopupTask scheduledTask = new ScheduledPopupTask();
    /**
     * The Page name.
     */
    @NonNull
    protected String pageName;
    /**
     * The Policy repository.
     */
    @NonNull
    private DetailPopupManager policyRepository;

    /**
     * Instantiates a new Base popup provider.
     *
     * @param activity             the activity
     * @param detailPageController the detail page controller
     * @param policyRepository     the policy repository
     * @param pageName             the page name
     */
    public BasePopupProvider(@NonNull Activity activity,
                             @NonNull DetailPageController detailPageController,
                             @NonNull DetailPopupManager policyRepository,
                             @NonNull String pageName) {
        this.activity = activity;
        this.detailPageController = detailPageController;
        this.policyRepository = policyRepository;
        this.pageName = pageName;
    }

    /**
     * Attach.
     *
     * @param pageData the page data
     * @param policy   the policy
     */
    @Override
    public void attach(@NonNull DetailPageData pageData, @NonNull PopupPolicy policy) {
        this.detailPageData = pageData;
        this.popupPolicy = policy;
        // The checker is rebuilt on every attach, so its limits and sold check follow the latest
        // page data and policy.
        popupChecker = new PopupChecker(detailPageData, policyRepository, policy,
                detailPageController);
    }

    /**
     * Try schedule.
     *
     * @return the boolean
     */
    @Override
    public boolean trySchedule() {
        boolean scheduled = false;
        // Both fields stay null until attach, so a provider that was never attached never
        // schedules and returns false.
        if (popupChecker != null && popupPolicy != null && popupChecker.canShow()) {
            LogUtil.logValue(TAG, "Try Schedule popup for: " + popupPolicy.popupType + ":, delay: "
                    + popupPolicy.showDelay + "s");
            // While another popup is showing, nothing is posted and false is returned, which lets
            // the manager try the next provider.
            if (!detailPageController.hasAnyPopupShowing()) {
                // showDelay is in seconds; a delay of 5 posts the task 5000 ms later.
                scheduleTask(popupPolicy.popupType,
                        TimeUnit.SECONDS.toMillis(popupPolicy.showDelay));
                scheduled = true;
            }
        }
        return scheduled;
    }

    /**
     * Schedule task.
     *
     * @param type  the type
     * @param delay the delay
     */
    private void scheduleTask(@NonNull PopupType type, long delay) {
        // One task instance is shared, so removing it first keeps at most one pending run; a
        // repeat call replaces the earlier type and delay.
        ThreadUtil.removeFromMainThread(scheduledTask);
        scheduledTask.setPopupType(type);
        ThreadUtil.postToMainThreadDelayed(scheduledTask, delay);
    }

    /**
     * Try show.
     *
     * @param type the type
     */
    private void tryShow(@NonNull PopupType type) {
        // Checks are repeated at run time because data, lock state and show counts may change
        // during the delay. A null checker does not block the show.
        if (detailPageData != null && detailPageData.checkModelDataVaild()
                && (popupChecker == null || popupChecker.canShow())) {
            if (detailPageController.hasActionShowing()) {
                LogUtil.logValue(TAG, "Can not show popup: Bargain is showing:" +
                        detailPageController.hasActionShowing());
            } else if (!detailPageController.hasAnyPopupShowing()) {
                LogUtil.logValue(TAG, "Show popup: " + type.name());
                // The show is counted before showPopup, so it counts toward the limits even if the
                // subclass then shows no dialog.
                policyRepository.recordShow(type);
                showPopup(type);
            }
        }
    }

    /**
     * Detach, remove the scheduled task.
     */
    @Override
    public void detach() {
        LogUtil.logValue(TAG, "Detach, remove the scheduled task");
        // Only the pending task is cancelled; a popup already on screen is left as is.
        ThreadUtil.removeFromMainThread(scheduledTask);
    }

    /**
     * Show popup.
     *
     * @param popupType the popup type
     */
    protected abstract void showPopup(@NonNull PopupType popupType);

    /**
     * The type Scheduled popup task.
     */
    private class ScheduledPopupTask implements Runnable {

        /**
         * The Popup type.
         */
        @Nullable
        private PopupType popupType;

        /**
         * Sets popup type.
         *
         * @param popupType the popup type
         */
        void setPopupType(@NonNull PopupType popupType) {
            this.popupType = popupType;
        }

        /**
         * Run.
         */
        @Override
        public void run() {
            if (popupType != null) {
                tryShow(popupType);
            }
        }
    }
}
