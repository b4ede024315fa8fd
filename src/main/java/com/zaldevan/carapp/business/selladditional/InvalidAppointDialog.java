/*
 * Supplies the content of the notice shown when an appointment fails: a message that embeds the
 * sell hotline as a tappable number, and a close button.
 */
package com.zaldevan.carapp.business.selladditional;

import android.app.Dialog;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

/**
 * 补充信息预约失败提示
 */
public class InvalidAppointDialog implements DialogContentProvider {
    /**
     * Returns the layout resource for the dialog body. bindDialog expects that layout to contain
     * the desc and close views.
     */
    @Override
    public int isReady() {
        return R.layout.c1_appoint_invalid;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        String sellPhone = PhoneNumberConfig.getInstance().getSellPhone();
        String desc = dialog.getContext().getString(R.string.additional_appoint_fail_desc, sellPhone);
        TextView descView = (TextView) dialog.findViewById(R.id.desc);
        descView.setText(desc);
        // Linkify turns the phone number in the message into a tappable link.
        Linkify.addLinks(descView, Linkify.PHONE_NUMBERS);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
