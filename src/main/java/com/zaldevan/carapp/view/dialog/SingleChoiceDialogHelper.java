package com.zaldevan.carapp.view.dialog;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;

/**
 * A helper to show a Dialog that make the user to choose a item.
 */
public class SingleChoiceDialogHelper {

    /**
     * Passed on to SingleChoiceDialogContent as "nothing selected".
     */
    private static final int NO_SELECTION = -1;

    private String title;

    private String[] options;

    private Activity activity;

    private OnChoiceListener listener;

    /**
     * A callback to be called when item is selected
     */
    public interface OnChoiceListener {
        /**
         * Callback to be invoked when item is selected.
         *
         * @param index The index of item selected
         */
        void onChoice(int index, String choice);
    }

    public SingleChoiceDialogHelper(Activity activity, String title, String[] options, OnChoiceListener listener) {
        this.activity = activity;
        this.title = title;
        this.options = options;
        this.listener = listener;
    }

    /**
     * The Dialog will select the item if the value match any one of the options item, 
     * otherwise will not select any item.
     * @param value The value to match
     */
    public void showWithSelected(@Nullable String value) {
        // The first option equal to value is preselected, and a null or empty value selects
        // nothing. options must not be null.
        int selectedIndex = NO_SELECTION;
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < options.length; i++) {
                if (TextUtils.equals(value, options[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // No dialog is shown for a missing or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            final CommonDialog dialog = new CommonDialog(activity, R.style.common_dialog,
                    new SingleChoiceDialogContent()
                            .setSelectedIndex(selectedIndex)
                            .setTitle(title)
                            .setItems(options)
                            .setListener(new SingleChoiceDialogContent.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index) {
                                    if (listener != null) {
                                        // index is the clicked row, so it always falls within
                                        // options.
                                        listener.onChoice(index, options[index]);
                                    }
                                }
                            }));
            dialog.show();
        }
    }
}
