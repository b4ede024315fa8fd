package com.zaldevan.carapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import com.zaldevan.carapp.R;

import org.robolectric.RuntimeEnvironment;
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

    /** Whether a toast with the text was shown since ShadowToast.reset(), later toasts or not. */
    public static boolean shown(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView title = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.main_title);
            if (title != null && text.equals(title.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
