/*
 * Builds the content of the app-update prompt dialog and chooses its behavior from the update
 * type. When the type is FORCE, the dialog cannot be cancelled, the close control is hidden, and
 * the back key goes to the callback's onDone. For other types, the close button, an outside touch
 * or a cancel reports a declined action to UpdateManager. Confirm always reports an accepted
 * action tagged with the same source. The dialog closes on confirm only when the update is not
 * forced.
 */
package com.zaldevan.carapp.business.update.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.update.UpdateManager;
import com.zaldevan.carapp.business.update.UpdateModels.Callback;
import com.zaldevan.carapp.business.update.UpdateModels.UpdateInfo;
import com.zaldevan.carapp.business.update.UpdateModels.UpdateType;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

public class UpdateDialogContent implements DialogContentProvider {

    @Nullable
    private final Callback callback;

    @NonNull
    private final UpdateInfo info;

    @NonNull
    private final String source;

    public UpdateDialogContent(@Nullable Callback callback,
                               @NonNull UpdateInfo info,
                               @NonNull String source) {
        this.callback = callback;
        this.info = info;
        this.source = source;
    }

    /**
     * Despite its name, the returned value is the layout resource id for the dialog, not a
     * readiness flag.
     */
    @Override
    public int isReady() {
        return R.layout.update_dialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // 如果是强制升级，给dialog设置监听事件
        View closeView = dialog.findViewById(R.id.update_dialog_close);
        // Both cancel paths are disabled here, so with a forced update only the back-key listener
        // and the confirm button can react.
        if (info.updateType == UpdateType.FORCE) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            closeView.setVisibility(View.INVISIBLE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the first ACTION_DOWN of a back press counts, so holding the key calls
                    // onDone once. With a null callback, false is returned and the non-cancelable
                    // dialog simply ignores the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (callback != null) {
                            callback.onDone();
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            // An outside touch cancels the dialog, which fires the cancel listener registered at
            // the end of this method and reports a decline.
            dialog.setCanceledOnTouchOutside(true);
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the OnCancelListener, so this line is the only
                    // report of the decline for the close button.
                    UpdateManager.getInstance().onDialogAction(false, source);
                    dialog.dismiss();
                }
            });
        }

        // 设置标题
        TextView updateTitle = (TextView) dialog.findViewById(R.id.update_title);
        TextView updateVersion = (TextView) dialog.findViewById(R.id.update_version);
        // Only NORMAL shows the version line. Any other type, FORCE included, uses the second
        // title and keeps the version view's space with INVISIBLE.
        if (info.updateType == UpdateType.NORMAL) {
            updateTitle.setText(R.string.update_dialog_title_1);
            updateVersion.setText(
                    String.format(
                            DisplayUtils.getString(R.string.update_version_title),
                            info.version));
        } else {
            updateTitle.setText(R.string.update_dialog_title_2);
            updateVersion.setVisibility(View.INVISIBLE);
        }

        // 设置更新描述
        TextView updateDesc = (TextView) dialog.findViewById(R.id.update_desc);
        // The description is parsed as HTML, and LinkMovementMethod makes any links in it
        // tappable.
        updateDesc.setText(Html.fromHtml(info.updateDesc));
        updateDesc.setMovementMethod(LinkMovementMethod.getInstance());

        // 设置确定事件
        dialog.findViewById(R.id.update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().onDialogAction(true, source);
                // A forced update leaves the dialog open after confirm, so the prompt stays until
                // the app is left.
                if (info.updateType != UpdateType.FORCE) {
                    dialog.dismiss();
                }
            }
        });

        // This listener is registered for every type, but it can only fire when the dialog is
        // cancelable, which is the non-forced case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UpdateManager.getInstance().onDialogAction(false, source);
            }
        });
    }
}
