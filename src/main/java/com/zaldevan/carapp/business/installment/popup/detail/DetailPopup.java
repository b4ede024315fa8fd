/*
 * Full-screen dialog content that shows an InstallmentDetail. The constructor fixes the size, and
 * isReady supplies the layout id. bindDialog fills the title, type and description views, keeps
 * the grid in tableLayout, then passes each non-null row to addRow, which appends a title cell and
 * a desc cell. Tapping the parent of the container view dismisses the dialog.
 */
package com.zaldevan.carapp.business.installment.popup.detail;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.installment.model.InstallmentDetail;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

public class DetailPopup extends BaseDialogContent {

    @NonNull
    private final InstallmentDetail detail;

    /**
     * Null until bindDialog finds the grid; addRow relies on this being set first.
     */
    @Nullable
    private GridLayout tableLayout;

    public DetailPopup(@NonNull InstallmentDetail detail) {
        this.detail = detail;
        setDialogSize(DialogSize.FULL_SCREEN);
    }

    @Override
    public int isReady() {
        return R.layout.installment_detail_popup;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        TextView titleView = ((TextView) dialog.findViewById(R.id.installment_title));
        titleView.setText(detail.title);

        TextView typeView = ((TextView) dialog.findViewById(R.id.installment_type));
        typeView.setText(detail.type);

        TextView descView = ((TextView) dialog.findViewById(R.id.installment_desc));
        descView.setText(detail.desc);

        tableLayout = ((GridLayout) dialog.findViewById(R.id.installment_detail_table));

        // Rows are added in list order, two cells per row, and null entries are skipped.
        for (InstallmentDetail.DetailRow row : detail.items) {
            if (row != null) {
                addRow(row);
            }
        }
        ((View) dialog.findViewById(R.id.container).getParent())
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses only while the dialog is showing.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                );
    }

    private void addRow(@NonNull InstallmentDetail.DetailRow row) {
        // Does nothing before bindDialog has set tableLayout.
        if (tableLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(tableLayout.getContext());

            // Inflated against the grid with attachToRoot false, so the cell gets layout params
            // from the GridLayout but is not attached yet; addView then attaches it, title cell
            // before desc cell.
            TextView titleView = ((TextView) inflater.inflate(
                    R.layout.installment_detail_popup_row_title,
                    tableLayout,
                    false));
            titleView.setText(row.title);
            tableLayout.addView(titleView);

            TextView descView = ((TextView) inflater.inflate(
                    R.layout.installment_detail_popup_row_desc,
                    tableLayout,
                    false));
            descView.setText(row.desc);
            tableLayout.addView(descView);
        }
    }
}
