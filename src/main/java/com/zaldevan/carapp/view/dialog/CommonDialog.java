package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A general dialog, {@link DialogContentProvider} must be set up
 */
public class CommonDialog extends Dialog {

    /**
     * content, provide the view & events
     */
    private DialogContentProvider contentProvider;

    /**
     * @param context         {@link Dialog#Dialog(Context, int)}
     * @param themeResId      {@link Dialog#Dialog(Context, int)}
     * @param contentProvider the dialog content, can not be null
     */
    public CommonDialog(Context context, int themeResId, DialogContentProvider contentProvider) {
        super(context, themeResId);
        // A missing provider fails at construction rather than at the first show.
        if (contentProvider == null) {
            throw new RuntimeException("CommonDialog need a valid DialogContentProvider!");
        }
        this.contentProvider = contentProvider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  // default implements
        // The content view must be set before bindDialog so the provider can find its views by id.
        this.setContentView(contentProvider.isReady());
        contentProvider.bindDialog(this);
    }
}
