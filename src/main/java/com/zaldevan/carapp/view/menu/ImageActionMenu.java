/*
 * Supplies the layout and the click wiring for a dialog that shows save, share and cancel actions
 * in a full-width panel at the bottom. Save and share pass the dialog to the OnActionListener, and
 * the listener decides whether to dismiss it. Cancel dismisses the dialog directly.
 */
package com.zaldevan.carapp.view.menu;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

/**
 * 图片长按菜单: 保存到相册、分享、取消, 显示在屏幕底部
 */
public class ImageActionMenu implements DialogContentProvider {

    public interface OnActionListener {
        void onSaveClick(Dialog dialog);

        void onShareClick(Dialog dialog);
    }

    /**
     * May be null. Save and share then do nothing, and cancel still dismisses.
     */
    private final OnActionListener listener;

    public ImageActionMenu(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int isReady() {
        // Returns the layout resource for the menu. bindDialog expects that layout to contain the
        // save, share and cancel ids, because findViewById is called on each of them without a
        // null check.
        return R.layout.image_action_menu;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // The window can be null, so the bottom placement and full width are applied only when it
        // exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Each handler receives the dialog, so the listener can dismiss it after acting.
        dialog.findViewById(R.id.image_action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClick(dialog);
                }
            }
        });
        dialog.findViewById(R.id.image_action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(dialog);
                }
            }
        });
        // Cancel does not reach the listener; it only closes the dialog.
        dialog.findViewById(R.id.image_action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
