/*
 * Single-method callback fired after a result dialog is dismissed; ResultDialogFunc uses it to
 * complete its stream.
 */
package com.zaldevan.carapp.business.buyextra;

public interface DismissCallback {
    void onDismissed();
}
