/*
 * Dialog content that hosts a SearchPage and ties the dialog's lifetime to it. bindDialog finds
 * the page in the dialog layout, dismisses the dialog when the page closes, and opens the page
 * with the stored keyword as its first-hop value.
 */
package com.zaldevan.carapp.search;

import android.app.Dialog;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

public class SearchPageDialog extends BaseDialogContent {
    /**
     * Stays empty unless setKeyword is called before the dialog is bound.
     */
    private String keyword = "";

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int isReady() {
        return R.layout.search_page_dialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        SearchPage searchPage = (SearchPage) dialog.findViewById(R.id.dialog_search_page);
        searchPage.setListener(new SearchPage.SearchPageListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        searchPage.open(keyword);
    }
}
