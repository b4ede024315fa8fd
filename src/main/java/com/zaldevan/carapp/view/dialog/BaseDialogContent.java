package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils2;

/**
 * class for some common functions for {@link DialogContentProvider}
 */
public abstract class BaseDialogContent implements DialogContentProvider {

    /**
     * Width in dp used by CENTER.
     */
    private static final int CENTER_WIDTH = 280;

    /**
     * size of dialog, default value is DialogSize.DEFAULT
     */
    @NonNull
    protected DialogSize dialogSize = DialogSize.DEFAULT;

    /**
     * set the dialog size
     */
    public BaseDialogContent setDialogSize(@NonNull DialogSize dialogSize) {
        this.dialogSize = dialogSize;
        return this;
    }

    /**
     * set the dialog size and gravity
     */
    @Override
    public void bindDialog(Dialog dialog) {
        // just set size on other DialogSize
        if (dialogSize != DialogSize.DEFAULT) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Positive sizes are dp and are converted. -1 and -2 pass through as MATCH_PARENT
                // and WRAP_CONTENT; CENTER, for example, gives a 280 dp wide, wrap-content tall
                // window.
                if (dialogSize.width > 0) {
                    attributes.width = DisplayUtils2.dpToPx(dialogSize.width);
                } else {
                    attributes.width = dialogSize.width;
                }

                if (dialogSize.height > 0) {
                    attributes.height = DisplayUtils2.dpToPx(dialogSize.height);
                } else {
                    attributes.height = dialogSize.height;
                }
                attributes.gravity = dialogSize.gravity;
                // setAttributes applies the edited values to the window.
                window.setAttributes(attributes);
            }
        }
    }

    public int getThemeResId() {
        return R.style.common_dialog;
    }

    /**
     * pre-defined size(in dp) and gravity for dialog
     */
    public enum DialogSize {

        /**
         * fill parent
         * full screen size, gravity is center
         */
        FULL_SCREEN(-1, -1, Gravity.CENTER),

        /**
         * 顶部对齐
         */
        TOP(-1, -2, Gravity.TOP),

        /**
         * center size and gravity
         */
        CENTER(CENTER_WIDTH, -2, Gravity.CENTER),

        /**
         * 底部对齐
         */
        BOTTOM(-1, -2, Gravity.BOTTOM),

        /**
         * 竖直居中
         */
        VERTICAL_CENTER(-1, -2, Gravity.CENTER_VERTICAL),

        /**
         * Dialog default value is
         * width:0 height:0 gravity center
         */
        DEFAULT(0, 0, Gravity.CENTER);

        /**
         * These are dp when positive, otherwise a raw LayoutParams constant. 0 occurs only in
         * DEFAULT, which bindDialog never applies.
         */
        private int width;
        private int height;
        private int gravity;

        DialogSize(int width, int height, int gravity) {
            this.width = width;
            this.height = height;
            this.gravity = gravity;
        }
    }
}
