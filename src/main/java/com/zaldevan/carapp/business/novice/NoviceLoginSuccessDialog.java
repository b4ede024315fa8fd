package com.zaldevan.carapp.business.novice;

import android.app.Dialog;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

/**
 * Content for the dialog shown after a new user logs in: a non-cancellable-by-touch panel with
 * close, later and recommend buttons, where recommend opens the guide web view through
 * NoviceGuideController.
 */
public class NoviceLoginSuccessDialog extends BaseDialogContent {

    @Override
    public int isReady() {
        return R.layout.novice_login_success;
    }

    @Override
    public int getThemeResId() {
        return R.style.animationCommonDialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // The superclass binding runs first, before the button views are looked up on the dialog.
        super.bindDialog(dialog);

        // Touching outside does not dismiss, so the dialog closes only through one of the buttons
        // or other dismiss paths the dialog itself allows.
        dialog.setCanceledOnTouchOutside(false);

        // Close only dismisses and logs no event.
        dialog.findViewById(R.id.novice_login_success_close)
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });

        // Dismisses and records that the user chose later.
        dialog.findViewById(R.id.novice_login_success_recommend_later)
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        StatisticUtils.logEvent("novice_login_success_recommend_later_clicked");
                    }
                });

        dialog.findViewById(R.id.novice_login_success_recommend)
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Dismisses before routing so the guide page opens without this dialog on
                        // top, then records the click.
                        dialog.dismiss();
                        NoviceGuideController.getInstance().openGuideWebView();
                        StatisticUtils.logEvent("novice_login_success_recommend_clicked");
                    }
                });
    }
}
