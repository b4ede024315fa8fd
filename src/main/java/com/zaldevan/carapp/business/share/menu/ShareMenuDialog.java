/*
 * Bottom-anchored dialog that lays out the share menu. showMenu sets the content view, styles the
 * window, wires a ShareMenuAdapter over the given items and ShareInfo, and shows the dialog.
 * Choosing an item dismisses the dialog.
 */
package com.zaldevan.carapp.business.share.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;

import java.util.List;

public class ShareMenuDialog extends Dialog {
    private Context context;
    private List<ShareMenuItem> items;
    private ShareInfo shareInfo;

    public ShareMenuDialog(Context context, int theme,
                           List<ShareMenuItem> items, ShareInfo shareInfo) {
        super(context, theme);
        this.context = context;
        this.items = items;
        this.shareInfo = shareInfo;
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.shareDialogWindowAnim);

        // Clearing the decor padding lets the MATCH_PARENT width below span the full screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
        // Touching outside the dialog closes it without sharing.
        this.setCanceledOnTouchOutside(true);
    }

    public void showMenu() {
        // Must come before findViewById, or the grid lookup returns null.
        setContentView(R.layout.share_menu);
        applyWindowStyle();

        GridView mGridView = (GridView) findViewById(R.id.share_menu_container);
        final ShareMenuAdapter adapter = new ShareMenuAdapter(context, items, shareInfo);
        // Dismisses the dialog when any item is picked, before the adapter starts the share.
        adapter.setOnShareSelectedListener(new ShareMenuAdapter.OnShareSelectedListener() {
            @Override
            public void onShareSelected() {
                dismiss();
            }
        });
        mGridView.setAdapter(adapter);
        show();
    }
}
