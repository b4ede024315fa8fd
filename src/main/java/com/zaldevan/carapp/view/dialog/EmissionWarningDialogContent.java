/*
 * Content for a full-screen dialog that shows the emission warning layout and closes when the view
 * around its container is tapped.
 */
package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.view.View;

import com.zaldevan.carapp.R;

/**
 * 排放预警弹窗
 */
public class EmissionWarningDialogContent extends BaseDialogContent {

    public EmissionWarningDialogContent() {
        super();
        // With FULL_SCREEN, super.bindDialog sets the window width and height to -1 (match parent)
        // with centered gravity.
        setDialogSize(DialogSize.FULL_SCREEN);
    }
    // 排放预警弹窗内容布局
    @Override
    public int isReady() {
        return R.layout.detail_emission_warning_dialog;
    }
    // 弹窗绑定控件
    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        View container = dialog.findViewById(R.id.container);
        View parent = (View) container.getParent();
        // A tap on the container's parent view dismisses the dialog; the isShowing check skips the
        // dismiss once the dialog is already closed.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
