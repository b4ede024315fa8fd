/*
 * Full-screen dialog content showing a single title and description. The constructor stores both
 * strings and sets the size, and isReady gives the layout id. bindDialog adds a tap-to-dismiss
 * listener on the container's parent, then writes the two strings into their views.
 */
package com.zaldevan.carapp.business.installment.popup.misc;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

public class MiscPopup extends BaseDialogContent {

    /**
     * Either string may be null; it is passed to setText unchanged.
     */
    @Nullable
    private final String description;

    @Nullable
    private final String title;

    public MiscPopup(
            @Nullable String title,
            @Nullable String description) {
        this.title = title;
        this.description = description;
        setDialogSize(DialogSize.FULL_SCREEN);
    }

    @Override
    public int isReady() {
        return R.layout.installment_misc_popup;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);

        // The tap target is the parent of the container view, not the container itself.
        View parent = (View) dialog.findViewById(R.id.container).getParent();
        parent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses only while the dialog is showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
        ((TextView) dialog.findViewById(
                R.id.installment_misc_title)).setText(title);
        ((TextView) dialog.findViewById(
                R.id.installment_misc_desc)).setText(description);
    }
}
