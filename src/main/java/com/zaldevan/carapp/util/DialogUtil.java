/*
 * Builds and shows the app's dialogs from an Activity: a system alert with OK and Cancel, a
 * submit-result card with an optional sell entry, two confirm dialogs and a login dialog. Custom
 * layouts go through CommonDialog with an anonymous DialogContentProvider, whose isReady returns
 * the layout resource and whose bindDialog finds views in the dialog and wires their listeners.
 * Results reach callers through DialogCallback, ConfirmCallback or LoginDialog's listener.
 * showAlertDialog, showSubmitFinishDialog and the final login overload check isFinishing before
 * showing.
 */
package com.zaldevan.carapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.sellguide.SellGuideManager;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy.OpenMode;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

public class DialogUtil {

    /**
     * Shows a dialog-themed AlertDialog only while the activity is not finishing; otherwise it
     * calls onActivityFinishing so the caller still gets an outcome. Without a callback the dialog
     * has no title or message. The dialog is cancelable, so dismissing it with the back key calls
     * neither click method. Exceptions while building or showing are swallowed.
     */
    public static void showAlertDialog(@NonNull final Activity activity,
                                       @Nullable final DialogCallback callback) {
        if (!activity.isFinishing()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
                if (null != callback) {
                    builder.setTitle(callback.getTitleRes());
                    builder.setMessage(callback.getMessageRes());
                }
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The callback runs before cancel, so it executes while the dialog
                                // is still showing. The negative button below follows the same
                                // order.
                                if (null != callback) {
                                    callback.onPositiveClick();
                                }
                                dialogInterface.cancel();
                            }
                        });
                builder.setNegativeButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (null != callback) {
                                    callback.onNegativeClick();
                                }
                                dialogInterface.cancel();
                            }
                        });
                builder.create().show();
            } catch (Exception ignored) {
            }
        } else {
            // With no callback, a finishing activity gets no dialog and no notification.
            if (callback != null) {
                callback.onActivityFinishing();
            }
        }
    }

    /**
     * Shows a result card whose icon depends on isSuccess, with the title and description set as
     * given. When the activity is finishing, nothing is shown and there is no callback to report
     * it.
     */
    public static void showSubmitFinishDialog(@NonNull final Activity activity, final boolean isSuccess,
                                              final CharSequence title, final CharSequence desc) {
        if (!activity.isFinishing()) {
            // bindDialog looks up every view from the dialog and dereferences each lookup. The
            // submit_finish_dialog layout must therefore contain close, submit_finish_icon,
            // submit_finish_title, submit_finish_desc and submit_sell_entry.
            final Dialog dialog = new CommonDialog(activity, R.style.transparent_dialog,
                    new DialogContentProvider() {
                        @Override
                        public int isReady() {
                            return R.layout.submit_finish_dialog;
                        }

                        @Override
                        public void bindDialog(final Dialog dialog) {
                            // The close view only dismisses. This dialog reports no result to its
                            // caller.
                            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ((ImageView) dialog.findViewById(R.id.submit_finish_icon)).setImageResource(
                                    isSuccess ? R.drawable.submit_success : R.drawable.submit_fail);
                            ((TextView) dialog.findViewById(R.id.submit_finish_title)).setText(title);
                            ((TextView) dialog.findViewById(R.id.submit_finish_desc)).setText(desc);
                            View sellButton = dialog.findViewById(R.id.submit_sell_entry);
                            // The sell entry appears only for a successful submit when
                            // SellGuideManager has not disabled the extra entry. Its shown event
                            // is logged at bind time.
                            if (isSuccess && !SellGuideManager.getInstance().isExtraEntryDisabled()) {
                                StatisticUtils.logEvent("clue_submit_finish_dialog_sell_guide_shown");
                                sellButton.setVisibility(View.VISIBLE);
                                sellButton.setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onSingleClick(View v) {
                                        StatisticUtils.logEvent(
                                                "clue_submit_finish_dialog_sell_guide_clicked");
                                        dialog.dismiss();
                                        Router.getInstance().routeUri(new CustomURI("rrc://sales")
                                                        .addQueryParam("fh", "statistics_source_submit_bottom"),
                                                OpenMode.INNER);
                                    }
                                });
                            } else {
                                // GONE rather than INVISIBLE, so the button takes no space in the
                                // layout.
                                sellButton.setVisibility(View.GONE);
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Contract for showAlertDialog. Title and message are string resource ids, read once while the
     * dialog is built. Each button calls only its own click method, and onActivityFinishing
     * replaces the dialog when the activity is finishing.
     */
    public interface DialogCallback {
        void onActivityFinishing();

        int getTitleRes();

        int getMessageRes();

        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Uses the appoint_confirm_dialog layout. When title is null or empty, the title view keeps
     * the text from the layout. The cancel button only dismisses, so the callback hears nothing on
     * cancel.
     */
    public static void showConfirmDialog(@NonNull final Activity activity,
                                         @NonNull final ConfirmCallback callback,
                                         @Nullable final CharSequence title) {
        final Dialog dialog = new CommonDialog(activity, R.style.common_dialog,
                new DialogContentProvider() {
                    @Override
                    public int isReady() {
                        return R.layout.appoint_confirm_dialog;
                    }

                    @Override
                    public void bindDialog(final Dialog dialog) {
                        if (!TextUtils.isEmpty(title)) {
                            ((TextView) dialog.findViewById(R.id.title)).setText(title);
                        }
                        // Dismissal comes before onConfirm, so the callback runs with the dialog
                        // already dismissed.
                        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                callback.onConfirm();
                            }
                        });
                        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
        dialog.show();
    }

    /**
     * Called only from the confirm button of showConfirmDialog or showConfirmWithTitle; the cancel
     * buttons dismiss without calling it.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Convenience overload. It passes null login info, and the next overload then makes the phone
     * number editable.
     */
    public static void showLoginDialog(@NonNull final Activity activity,
                                       @Nullable final String message,
                                       String source,
                                       @Nullable LoginDialog.LoginDialogListener listener) {
        showLoginDialog(activity, message, source, (LoginContract.LoginInfo) null, listener);
    }

    /**
     * Keeps the given editability and passes null login info.
     */
    public static void showLoginDialog(@NonNull final Activity activity,
                                       boolean isPhoneNumberEditable,
                                       @Nullable final String message,
                                       String source,
                                       @Nullable LoginDialog.LoginDialogListener listener) {
        showLoginDialog(activity, isPhoneNumberEditable, message, source, null, listener);
    }

    /**
     * Defaults the phone number to editable.
     */
    public static void showLoginDialog(@NonNull final Activity activity,
                                       @Nullable final String message,
                                       String source,
                                       @Nullable LoginContract.LoginInfo loginInfo,
                                       @Nullable LoginDialog.LoginDialogListener listener) {
        showLoginDialog(activity, true, message, source, loginInfo, listener);
    }

    /**
     * Every overload ends here. Nothing is shown once the activity is finishing, and the listener
     * is then never called. LoginDialog takes the listener before source and loginInfo, an order
     * that differs from this method's parameters, so edits must keep the arguments in place.
     */
    public static void showLoginDialog(@NonNull final Activity activity,
                                       boolean isPhoneNumberEditable,
                                       @Nullable final String message,
                                       String source,
                                       @Nullable LoginContract.LoginInfo loginInfo,
                                       @Nullable LoginDialog.LoginDialogListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = new LoginDialog(activity, R.style.bargain_dialog,
                    isPhoneNumberEditable, message, listener, source, loginInfo);
            dialog.show();
        }
    }

    /**
     * Title and content are set unconditionally. The confirm button calls onConfirm before
     * dismissing and tolerates a null callback, the reverse of showConfirmDialog's order. The
     * cancel button only dismisses.
     */
    public static void showConfirmWithTitle(@NonNull Activity activity
            , @NonNull final String title
            , @NonNull final String content
            , final ConfirmCallback callback) {
        Dialog dialog = new CommonDialog(activity, R.style.common_dialog, new DialogContentProvider() {
            @Override
            public int isReady() {
                return R.layout.common_confirm_with_title_dialog;
            }

            @Override
            public void bindDialog(final Dialog dialog) {
                ((TextView) dialog.findViewById(R.id.title)).setText(title);
                ((TextView) dialog.findViewById(R.id.content)).setText(content);
                dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

}
