/*
 * Shows one same-model car from a SameCarInfo.SameCarItem, with image, title, price and sold date,
 * and opens its detail through the presenter on a tap. The price caption and the date line depend
 * on isSold: sold cars show the transaction price label and the date, while unsold cars show the
 * selling price label and hide the date.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.samecar.SameCarInfo;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 相同车型Holder.
 */
public class SameCarItemHolder extends PresenterViewHolder {

    private final ImageView image;

    private final TextView titleText;

    private final TextView priceText;

    private final TextView licensedText;

    private final TextView priceTitleText;

    /**
     * The pattern and both labels are resolved once per holder in the constructor and reused on
     * every bind.
     */
    private final String transactionPatternTemplate;

    private final String transactionPriceLabel;

    private final String sellingPriceLabel;

    public SameCarItemHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        image = (ImageView) itemView.findViewById(R.id.image);
        titleText = (TextView) itemView.findViewById(R.id.title);
        priceText = (TextView) itemView.findViewById(R.id.price);
        licensedText = (TextView) itemView.findViewById(R.id.licensed);
        priceTitleText = (TextView) itemView.findViewById(R.id.price_title);

        transactionPatternTemplate = DisplayUtils.getString(R.string.transaction_pattern);

        transactionPriceLabel = DisplayUtils.getString(R.string.transaction_price);

        sellingPriceLabel = DisplayUtils.getString(R.string.selling_price);
    }

    @Override
    public void bindData(@Nullable Object data) {
        bindSameCar((SameCarInfo.SameCarItem) data);
    }

    public void bindSameCar(@Nullable final SameCarInfo.SameCarItem car) {
        if (car != null) {
            // NoDoubleClickListener keeps a quick double tap from opening the detail twice; the
            // listener is reset on each bind so that it captures the current car.
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StatisticUtils.logEvent("mine_same_car_item_click");
                    ((MineContract.Presenter) presenter).openCarDetail(car.id, null);
                }
            });
            ImageDisplayUtil.display(image, car.image_url);
            // Double.toString gives a decimal string, for example 12.5 becomes "12.5", before
            // formatWan formats it.
            priceText.setText(FormatUtils.formatWan(Double.toString(car.price)));
            titleText.setText(car.title);
            // The date text is always formatted, even for unsold cars, where the visibility change
            // below then hides it.
            licensedText.setText(String.format(
                    transactionPatternTemplate,
                    FormatUtils.formatDateChinese(car.sold_date)));
            if (car.isSold()) {
                priceTitleText.setText(transactionPriceLabel);
                licensedText.setVisibility(View.VISIBLE);
            } else {
                priceTitleText.setText(sellingPriceLabel);
                licensedText.setVisibility(View.GONE);
            }
        }
    }
}
