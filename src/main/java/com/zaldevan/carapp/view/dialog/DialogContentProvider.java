package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;

/**
 * interface provides view and click listeners for {@link CommonDialog}
 */
public interface DialogContentProvider {

    /**
     * @return layout resource id of dialog
     */
    int isReady();

    /**
     * bind the dialog
     * <p/>
     * normally, it may use getView or findViewById on dialog then add some listeners
     *
     * @param dialog the dialog to be bound
     */
    void bindDialog(Dialog dialog);
}
