package com.zaldevan.carapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.zaldevan.carapp.R;

/**
 * 页面上的提示弹窗
 */
public class PopupUtil {

    /**
     * Shows the text with one OK button; nothing is shown on a finishing activity or for empty
     * text.
     */
    public static void show(Activity activity, String content) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(content)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
