/*
 * Dialog content offering save and share buttons that forward taps to a listener, passing the
 * bound dialog. isReady supplies the layout id to show. bindDialog must be called with a dialog
 * showing that layout before the buttons do anything.
 */
package com.zaldevan.carapp.view.share;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

public class SaveShareContent implements DialogContentProvider {

    @NonNull
    private final SaveShareListener listener;
    @Nullable
    private Dialog dialog;

    public SaveShareContent(@NonNull SaveShareListener listener) {
        this.listener = listener;
    }

    @Override
    public int isReady() {
        // Returns the layout resource for the dialog content, not a ready flag.
        return R.layout.common_save_and_share;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        // The click handlers read this field when tapped, so a later bindDialog changes which
        // dialog the listener receives.
        this.dialog = dialog;
        this.dialog.findViewById(R.id.common_save_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onSaveClicked(SaveShareContent.this.dialog);
                    }
                });
        this.dialog.findViewById(R.id.common_share_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onShareClicked(SaveShareContent.this.dialog);
                    }
                });
    }

    public interface SaveShareListener {

        void onSaveClicked(@Nullable Dialog dialog);

        void onShareClicked(@Nullable Dialog dialog);
    }
}
