package com.zaldevan.carapp.testing;

import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.carapp.R;

import org.robolectric.shadows.ShadowToast;

/** The app's toasts (ToastUtil puts the text in a view of its own). */
public final class Toasts {

    private Toasts() {
    }

    /** The text of the app's latest toast. */
    public static String latest() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView title = (TextView) toast.getView().findViewById(R.id.main_title);
        return title == null ? null : title.getText().toString();
    }
}
