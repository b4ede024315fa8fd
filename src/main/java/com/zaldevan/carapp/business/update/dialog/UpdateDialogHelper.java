/*
 * Connects update notifications to a live activity. When an update arrives and the activity is
 * still attached and not finishing, it logs a show event and opens a CommonDialog with
 * UpdateDialogContent, passing itself as the callback. On a forced dialog, the back key calls back
 * into onDone, which may exit the app. Calling detach drops the activity, so later notifications
 * are ignored.
 */
package com.zaldevan.carapp.business.update.dialog;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.update.UpdateModels.Callback;
import com.zaldevan.carapp.business.update.UpdateModels.UpdateInfo;
import com.zaldevan.carapp.business.update.UpdateModels.UpdateListener;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.BackPressUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;

public class UpdateDialogHelper implements Callback, UpdateListener {

    @Nullable
    private BaseActivity activity;

    public UpdateDialogHelper(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Call this when the activity goes away. Afterwards shouldNotify is false and no dialog is shown.
     */
    public void detach() {
        activity = null;
    }

    @Override
    public boolean shouldNotify() {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void onUpdateAvailable(@NonNull UpdateInfo updateInfo, @NonNull String source) {
        // After detach or while the activity is finishing, nothing is logged and no dialog is
        // shown.
        if (!shouldNotify()) {
            return;
        }

        StatisticUtils.logEvent("app_update_dialog_show");
        new CommonDialog(
                activity,
                R.style.animationCommonDialog,
                new UpdateDialogContent(this, updateInfo, source)).show();
    }

    @Override
    public void onDone() {
        // The exit runs only if handleBackPress returns true. finishAffinity needs API 16, so
        // older devices only move the task to the background.
        if (shouldNotify() && BackPressUtil.handleBackPress()) {
            if (Build.VERSION.SDK_INT >= 16) {
                activity.finishAffinity();
            } else {
                activity.moveTaskToBack(true);
            }
        }
    }
}
