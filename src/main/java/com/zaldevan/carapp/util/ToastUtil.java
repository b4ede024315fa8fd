/*
 * Shows centred toasts with an optional icon and subtitle, inflating a fresh layout for each call
 * into one shared Toast. Every public method funnels through ThreadUtil.runOnMainThread, so the
 * shared toast field is only read and written on the main thread. The resource-id overloads
 * resolve their text with DisplayUtils.getString before showing it.
 */
package com.zaldevan.carapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.CarApp;

public class ToastUtil {

    /**
     * Created lazily with the application context and reused by every call, each of which replaces
     * its view, duration and gravity before showing it.
     */
    private static Toast toast;

    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        showToast(DisplayUtils.getString(resId), duration);
    }

    public static void showToast(CharSequence text, int duration) {
        // An icon resource of 0 means no icon, which selects the plainest layout when there is
        // also no subtitle.
        showToastOnMainThread(0, text, null, duration);
    }

    public static void showSuccessToast(CharSequence mainTitle, CharSequence subTitle, int duration) {
        showToastOnMainThread(R.drawable.toast_success, mainTitle, subTitle, duration);
    }

    public static void showSuccessToast(CharSequence mainTitle, CharSequence subTitle) {
        showSuccessToast(mainTitle, subTitle, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(CharSequence mainTitle) {
        showSuccessToast(mainTitle, null);
    }

    public static void showSuccessToast(int resId) {
        showSuccessToast(DisplayUtils.getString(resId));
    }

    public static void showFailToast(CharSequence mainTitle, CharSequence subTitle, int duration) {
        showToastOnMainThread(R.drawable.toast_fail, mainTitle, subTitle, duration);
    }

    public static void showFailToast(CharSequence mainTitle, CharSequence subTitle) {
        showFailToast(mainTitle, subTitle, Toast.LENGTH_SHORT);
    }

    public static void showFailToast(CharSequence mainTitle) {
        showFailToast(mainTitle, null);
    }

    public static void showFailToast(int resId) {
        showFailToast(DisplayUtils.getString(resId));
    }

    public static void showBadNetworkToast() {
        showToastOnMainThread(R.drawable.toast_bad_network, DisplayUtils.getString(R.string.bad_network), null, Toast.LENGTH_SHORT);
    }

    private static void showToastOnMainThread(final int iconRes,
                                              final CharSequence mainTitle, final CharSequence subTitle, final int duration) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showToastInternal(iconRes, mainTitle, subTitle, duration);
            }
        });
    }

    private static void showToastInternal(int iconRes, CharSequence mainTitle, CharSequence subTitle, int duration) {
        CarApp app = CarApp.getInstance();

        if (toast == null) {
            toast = new Toast(app);
        }
        int layout;
        // The layout is chosen by content. A non-empty subtitle gives common_toast_3 whether or
        // not there is an icon; otherwise an icon gives common_toast_2, and neither gives
        // common_toast_1.
        boolean hasSubTitle = !TextUtils.isEmpty(subTitle);
        boolean hasIconRes = iconRes > 0;
        if (hasSubTitle) {
            layout = R.layout.common_toast_3;
        } else {
            if (hasIconRes) {
                layout = R.layout.common_toast_2;
            } else {
                layout = R.layout.common_toast_1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) app
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(layout, null);

        // Each view lookup is null-checked, so a chosen layout that lacks the icon or a title view
        // simply leaves that part out instead of failing.
        if (hasIconRes) {
            ImageView icon = (ImageView) toastView.findViewById(R.id.img);
            if (icon != null) {
                icon.setImageResource(iconRes);
            }
        }

        // An empty main title leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(mainTitle)) {
            TextView mainTitleTV = (TextView) toastView.findViewById(R.id.main_title);
            if (mainTitleTV != null) {
                mainTitleTV.setText(mainTitle);
            }
        }

        if (hasSubTitle) {
            TextView subTitleTV = (TextView) toastView.findViewById(R.id.sub_title);
            if (subTitleTV != null) {
                subTitleTV.setText(subTitle);
            }
        }

        // View, duration and gravity are all set again on the shared toast each time, because an
        // earlier call, including showSubmitFinishToast, may have left different values on it.
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSubmitFinishToast(final CharSequence text) {
        // Uses the same shared toast and main-thread routing as the other methods, always short
        // and centred, and places the text in the submit_finish_desc view of its own layout.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CarApp app = CarApp.getInstance();
                if (toast == null) {
                    toast = new Toast(app);
                }
                View submitFinishToastView = LayoutInflater.from(app)
                        .inflate(R.layout.submit_finish_toast, null);
                TextView submitFinishTextView = (TextView) submitFinishToastView
                        .findViewById(R.id.submit_finish_desc);
                submitFinishTextView.setText(text);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(submitFinishToastView);
                toast.show();
            }
        });
    }
}
