/*
 * Hub that the detail page's parts call into. It holds optional collaborators, each set by its own
 * setter, and forwards calls to them, quietly skipping any that is not set. It also measures time
 * from resetTimer for a one-time "first submit" statistic, keeps a lock flag, and smoothly scrolls
 * the list so a given view ends up just below a header view. The dialogs are built against the
 * activity from setActivity, so that setter needs to be called before any dialog is shown.
 */
package com.zaldevan.carapp.detailpage;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.detailpage.bargain.BargainController;
import com.zaldevan.carapp.detailpage.bargain.BargainLoadingListener;
import com.zaldevan.carapp.detailpage.compare.CompareController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.favorite.FavoriteController;
import com.zaldevan.carapp.detailpage.favoritegift.FavoriteGiftPrompt;
import com.zaldevan.carapp.detailpage.gift.GiftAppointInfo;
import com.zaldevan.carapp.detailpage.gift.GiftDialogController;
import com.zaldevan.carapp.detailpage.servicepackage.ServicePackageView;
import com.zaldevan.carapp.detailpage.share.DetailShareController;
import com.zaldevan.carapp.detailpage.question.QuestionPopup;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.EmissionWarningDialogContent;
import com.zaldevan.carapp.view.dialog.NewCarRecommendPriceDialogContent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * detail page controller. Manage UI content and user action.
 */
public class DetailPageController {
    /**
     * The BargainController that performAction, addBargainListener, hideActionItem and
     * hasActionShowing forward to.
     */
    @Nullable
    private BargainController actionListener;

    @Nullable
    private Activity activity;

    /**
     * The FavoriteController read only by isContentShowing.
     */
    @Nullable
    private FavoriteController contentChecker;

    /**
     * The CompareController that refreshView binds and refresh unbinds.
     */
    @Nullable
    private CompareController viewUpdater;

    /**
     * The FavoriteGiftPrompt; hasPopupShowing reports whether it is scheduled.
     */
    @Nullable
    private FavoriteGiftPrompt popupProvider;

    @Nullable
    private AppointDispatcher appointHandler;

    @Nullable
    private DetailShareController shareDataProvider;

    @Nullable
    private GiftDialogController giftHandler;

    /**
     * The ServicePackageView that notifyPageEvent shows and hasAnyPopupShowing asks about.
     */
    @Nullable
    private ServicePackageView pageHandler;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int position;

    /**
     * Set only by resetTimer. Until then it is 0, so getElapsedSeconds would count from the epoch.
     */
    private long startTime;
    private boolean firstSubmitted = false;
    /**
     * Set by lock and cleared only by resetTimer.
     */
    private boolean locked;
    /**
     * listView and headerView are set together by setScrollTarget; scrollToView does nothing until
     * both are set.
     */
    private ListView listView;
    private View headerView;

    /**
     * set activity
     *
     * @param activity owner activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set view updater.
     *
     * @param viewUpdater owner view updater
     */
    public void setViewUpdater(CompareController viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    /**
     * Start to refresh ui
     *
     * @param view view to update
     * @param data object to provide ui data
     */
    public void refreshView(@NonNull View view, @Nullable DetailPageData data) {
        if (this.viewUpdater != null) {
            this.viewUpdater.bind(view, data);
        }
    }

    /**
     * unbind
     */
    public void refresh() {
        if (this.viewUpdater != null) {
            viewUpdater.unbind();
        }
    }

    /**
     * Display a question ask dialog
     */
    public void showQuestionPopup(QuestionPopup.QuestionInputListener listener) {
        // Uses the activity from setActivity as the dialog's context.
        QuestionPopup questionPopup = new QuestionPopup(listener);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.common_dialog, questionPopup);
        commonDialog.show();
    }

    public void setContentChecker(FavoriteController contentManager) {
        this.contentChecker = contentManager;
    }


    public void setGiftHandler(GiftDialogController controller) {
        this.giftHandler = controller;
    }

    public void setPageHandler(ServicePackageView view) {
        this.pageHandler = view;
    }

    public void showGift(@NonNull GiftAppointInfo appointInfo) {
        if (giftHandler != null) {
            giftHandler.show(appointInfo);
        }
    }

    /**
     * Starts a new measuring period: the next submit is logged again, and the lock is lifted.
     */
    public void resetTimer() {
        this.startTime = System.currentTimeMillis();
        this.firstSubmitted = false;
        this.locked = false;
    }

    /**
     * Only the first call after resetTimer logs an event. For example, a call 12.7 s after reset
     * logs duration "12" with the given type, and later calls log nothing.
     */
    public void recordFirstSubmit(String type) {
        if (!firstSubmitted) {
            firstSubmitted = true;
            Map<String, String> params = new HashMap<>();
            params.put("duration", String.valueOf(getElapsedSeconds()));
            params.put("type", type);
            StatisticUtils.logEventWithParams("detail_first_submit", params);
        }
    }

    public long getElapsedSeconds() {

        // toSeconds truncates, so 999 ms gives 0.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
    }

    /**
     * @param listener action listener to perform
     */
    public void setActionListener(BargainController listener) {
        this.actionListener = listener;
    }

    public void performAction(String modelId) {
        if (this.actionListener != null) {
            this.actionListener.showBargainDialog(modelId);
        }
    }

    public void setAppointHandler(AppointDispatcher appointHandler) {
        this.appointHandler = appointHandler;
    }

    /**
     * If no handler is set, neither the statistic nor the dispatch happens. The first-submit event
     * is recorded before dispatch, with the label of the appoint type.
     */
    public void appoint(AppointRequest request) {
        if (appointHandler != null) {
            LogUtil.log("Begin appoint..............");
            recordFirstSubmit(request.appointType.getLabel());
            appointHandler.dispatch(request);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isContentShowing() {
        return contentChecker != null && contentChecker.isPopupShown();
    }

    public void addBargainListener(@NonNull BargainLoadingListener listener) {
        if (this.actionListener != null) {
            this.actionListener.addListener(listener);
        }
    }

    /**
     * Despite its name, this only removes the listener from the bargain controller.
     */
    public void hideActionItem(@NonNull BargainLoadingListener listener) {
        if (this.actionListener != null) {
            this.actionListener.removeListener(listener);
        }
    }

    public void setPopupProvider(FavoriteGiftPrompt provider) {
        this.popupProvider = provider;
    }

    public boolean hasPopupShowing() {
        return this.popupProvider != null && this.popupProvider.isScheduled();
    }

    /**
     * appointHandler must be set before this is called, as both lines use it directly. && binds
     * tighter than ||, so pageHandler is null-checked before isShowing is called.
     */
    public boolean hasAnyPopupShowing() {
        LogUtil.logValue("hasShowingPopup", hasPopupShowing() || this.appointHandler.isAnyShowing());
        return hasPopupShowing() || this.appointHandler.isAnyShowing()
                || this.pageHandler != null && this.pageHandler.isShowing();
    }

    /**
     * Returns silently if there is no activity, the activity is finishing, or no share data
     * provider is set.
     */
    public void share(@NonNull ShareTarget target) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (shareDataProvider == null) {
            return;
        }

        ShareService.getInstance().share(target, activity, shareDataProvider.getShareInfo());
    }

    public boolean hasActionShowing() {
        return this.actionListener != null && this.actionListener.hasActiveBargain();
    }

    public void lock() {
        this.locked = true;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void notifyPageEvent(String event) {
        if (this.pageHandler != null) {
            this.pageHandler.show(event);
        }
    }

    /**
     * The statistic is logged after show, for every call.
     */
    public void showPriceDialog(float recommendPrice, float taxPrice) {
        NewCarRecommendPriceDialogContent.PriceInfo priceInfo =
                new NewCarRecommendPriceDialogContent.PriceInfo(recommendPrice, taxPrice);
        NewCarRecommendPriceDialogContent priceDialogContent = new NewCarRecommendPriceDialogContent(priceInfo);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dimmer_dialog, priceDialogContent);

        commonDialog.show();
        StatisticUtils.logEvent("detail_new_car_price_show");
    }

    public void showSimpleDialog() {
        EmissionWarningDialogContent dialogContent = new EmissionWarningDialogContent();
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dimmer_dialog, dialogContent);
        commonDialog.show();
    }


    public void setScrollTarget(@NonNull ListView listView, @NonNull View headerView) {
        this.listView = listView;
        this.headerView = headerView;
    }

    /**
     * offSet is the distance from the header's bottom edge to the target's top, so scrolling by it
     * puts the target just below the header. The duration grows with the distance measured in
     * header heights and is kept between 100 and 600 ms. With a 100 px header at y 0: a target at
     * 550 gives factor 4.5, so 600 ms; at 250 it gives 1.5, so 225 ms; at 150 it gives 75 ms,
     * raised to 100. A negative offset scrolls up, and abs keeps the duration positive.
     */
    public void scrollToView(View targetView) {
        if (targetView == null) {
            return;
        }
        if (listView == null || headerView == null) {
            return;
        }

        int[] akLocation = new int[2];
        headerView.getLocationInWindow(akLocation);

        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);

        int offSet = targetLocation[1] - akLocation[1] - headerView.getHeight();

        // Float division: a header height of 0 gives Infinity (600 ms) or NaN, which fails the > 4
        // test and casts to 0, so it becomes 100 ms.
        final float headerHeight = headerView.getHeight();
        float speedFactor = Math.abs(offSet) / headerHeight;
        int duration = 0;
        if (speedFactor > 4) {
            duration = 600;
        } else {
            duration = (int) (speedFactor * 150);
        }
        if (duration < 100) {
            duration = 100;
        }

        listView.smoothScrollBy(offSet, duration);
    }

    /**
     * Needed by share; without it share returns without doing anything.
     */
    public void setShareDataProvider(DetailShareController shareDataProvider) {
        this.shareDataProvider = shareDataProvider;
    }
}
