/*
 * Shows one row of a car's sale history: licensed date, mileage, price and sold date. Each value
 * goes into a text view that the constructor looks up once. bindData casts the item and passes it
 * to bindHistory, which formats the numeric fields before showing them. The holder takes no
 * presenter and sets no click listeners.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.samecar.SameCarInfo;
import com.zaldevan.carapp.util.FormatUtils;

/**
 * 卖车历史车辆Holder.
 */
public class MineSameCarHistoryHolder extends BaseViewHolder {

    private final TextView licensedDateText;

    private final TextView mileageText;

    private final TextView priceText;

    private final TextView soldDateText;

    /**
     * Each findViewById result is cast to TextView, so the layout must use text views for these
     * four ids or construction fails.
     */
    public MineSameCarHistoryHolder(View itemView) {
        super(itemView);
        licensedDateText = (TextView) itemView.findViewById(R.id.licensed_date);
        mileageText = (TextView) itemView.findViewById(R.id.mileage);
        priceText = (TextView) itemView.findViewById(R.id.price);
        soldDateText = (TextView) itemView.findViewById(R.id.transaction_time);

    }

    @Override
    public void bindData(@Nullable Object data) {
        // Non-SameCarHistory data throws ClassCastException; null is ignored by bindHistory.
        bindHistory((SameCarInfo.SameCarHistory) data);
    }

    /**
     * A null history leaves the previous texts in place.
     */
    public void bindHistory(@Nullable SameCarInfo.SameCarHistory history) {
        if (history != null) {
            licensedDateText.setText(FormatUtils.formatDateChinese(history.licensed_date));
            // Mileage and price are doubles turned into text with Double.toString before
            // formatting, so 12345.0 arrives as "12345.0", and any value of 10^7 or more arrives
            // in scientific form such as "1.0E7".
            mileageText.setText(
                    FormatUtils.formatWanKilometers(Double.toString(history.mileage)));
            priceText.setText(FormatUtils.formatWan(Double.toString(history.price)));
            // sold_date is shown as received, unlike licensed_date, which is formatted.
            soldDateText.setText(history.sold_date);
        }
    }
}
