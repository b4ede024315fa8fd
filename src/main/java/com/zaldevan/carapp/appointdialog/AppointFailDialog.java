/*
 * Shows a dialog pinned to the top whose title, description and button label come from the
 * constructor. Binding makes the close view dismiss the dialog and hands the main button to the
 * caller's listener. The button does not dismiss the dialog on its own.
 */
package com.zaldevan.carapp.appointdialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

public class AppointFailDialog extends BaseDialogContent {

    @NonNull
    private String title;
    @NonNull
    private String desc;
    @NonNull
    private String buttonText;
    @NonNull
    private View.OnClickListener buttonListener;

    public AppointFailDialog(@NonNull String title, @NonNull String desc,
                             @NonNull String buttonText, @NonNull View.OnClickListener buttonListener) {
        this.title = title;
        this.desc = desc;
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
        // The size is set here, so every instance is placed at the top.
        setDialogSize(DialogSize.TOP);
    }

    @Override
    public int isReady() {
        // Supplies the layout in which bindDialog looks up the close, title, desc and button
        // views.
        return R.layout.appoint_fail;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.desc)).setText(desc);
        ((TextView) dialog.findViewById(R.id.button)).setText(buttonText);
        dialog.findViewById(R.id.button).setOnClickListener(buttonListener);
    }
}
