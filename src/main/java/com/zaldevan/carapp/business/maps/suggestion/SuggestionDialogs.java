/*
 * Static entry point that builds a SuggestionDialog with the caller's region and listener, wraps
 * it in a CommonDialog with the common_dialog style, and shows it at once.
 */
package com.zaldevan.carapp.business.maps.suggestion;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.CommonDialog;

public class SuggestionDialogs {

    public static void show(Activity activity,
                            @NonNull String region,
                            @Nullable OnSuggestionSelectedListener listener) {
        SuggestionDialog content = new SuggestionDialog();
        content.setSelectionListener(listener)
                .setRegion(region);
        new CommonDialog(activity, R.style.common_dialog, content).show();
    }

    public static interface OnSuggestionSelectedListener {

        /**
         * Called with the tapped suggestion before the dialog is dismissed.
         */
        void onSuggestionSelected(@NonNull MapSuggestionData.Suggestion suggestion);
    }
}
