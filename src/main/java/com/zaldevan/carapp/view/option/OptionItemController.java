/*
 * Binds a fixed list of option strings to an OptionItemWithDescView, using the view's description
 * text as the only record of the current choice. showPicker builds a single-choice dialog on the
 * foreground activity and makes item clicks open it; a pick writes the chosen text back into the
 * view. The getters turn that shown text back into an index by matching it against options.
 * Validation shows a toast naming the title when the text matches no option.
 */
package com.zaldevan.carapp.view.option;

import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.dialog.SingleChoiceDialogHelper;

import java.util.Arrays;

public class OptionItemController {
    @NonNull
    private final String title;
    @NonNull
    private final String[] options;
    @NonNull
    private final OptionItemWithDescView itemView;
    private String notSelectNotice;

    public OptionItemController(@NonNull String title, @NonNull String[] options, @NonNull OptionItemWithDescView itemView) {
        this.title = title;
        this.options = options;
        this.itemView = itemView;
        notSelectNotice = DisplayUtils.getString(R.string.notSelectNotice);
    }

    public void showPicker() {
        final SingleChoiceDialogHelper helper = new SingleChoiceDialogHelper(
                PageLifecycleTracker.getInstance().getForegroundActivity(),
                title, options, new SingleChoiceDialogHelper.OnChoiceListener() {
            @Override
            public void onChoice(int which, String text) {
                itemView.setDesc(text);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.showWithSelected(itemView.getDesc().toString());
            }
        });
    }

    public int getSelectedIndex() {
        // Matching is by string equality, so this gives -1 when the description matches no entry,
        // such as before any pick, and gives the first match if options holds duplicates.
        return Arrays.asList(options).indexOf(itemView.getDesc().toString());
    }

    public boolean isSelectionValid() {
        boolean isValid = true;
        if (getSelectedIndex() < 0) {
            // notSelectNotice is a format string that takes the title as its argument.
            ToastUtil.showToast(String.format(notSelectNotice, title));
            isValid = false;
        }
        return isValid;
    }

    public String getSelectedText() {
        return itemView.getDesc().toString();
    }

}
