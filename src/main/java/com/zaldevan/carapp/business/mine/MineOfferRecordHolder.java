/*
 * Shows one offer record on the mine page. bindOffer copies text fields from a ListingExtras,
 * toggles a marker image and the item's activated state, and wires up the connect button. The
 * button logs a statistics event with a fixed submit source and then asks the presenter to show
 * car info for the bound offer.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.business.listing.ListingExtras;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面卖车报价记录VH
 */
public class MineOfferRecordHolder extends PresenterViewHolder {

    private final TextView buyDateText;

    private final TextView buyPhoneText;

    private final TextView priceText;

    private final TextView connectButton;

    private final View buyImageView;

    public MineOfferRecordHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        buyDateText = (TextView) itemView.findViewById(R.id.offer_buy_date);
        buyPhoneText = (TextView) itemView.findViewById(R.id.offer_buy_phone);
        priceText = (TextView) itemView.findViewById(R.id.offer_price);
        connectButton = (TextView) itemView.findViewById(R.id.connect);
        buyImageView = itemView.findViewById(R.id.offer_buy_image);
    }

    @Override
    public void bindData(@Nullable Object data) {
        // data must be a ListingExtras or null; null binds nothing and leaves the previous content
        // in place.
        bindOffer((ListingExtras) data);
    }

    public void bindOffer(@Nullable final ListingExtras offer) {
        if (offer != null) {
            buyDateText.setText(offer.getPhone());
            buyPhoneText.setText(offer.getAddress());
            // The value from getCity is first formatted with the "0.00" pattern, giving two
            // decimals, and then passed to formatWan for display.
            priceText.setText(FormatUtils.formatWan(
                    FormatUtils.formatFloatString(offer.getCity(), "0.00")));
            // INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
            // between verified and unverified offers.
            if (offer.isVerified()) {
                buyImageView.setVisibility(View.VISIBLE);
            } else {
                buyImageView.setVisibility(View.INVISIBLE);
            }
            // The activated state is what a state-list background on the item can key on to mark
            // agreed offers.
            if (offer.isAgreed()) {
                itemView.setActivated(true);
            } else {
                itemView.setActivated(false);
            }
            // A new listener is set on each bind so that it captures the current offer through the
            // final parameter.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("submit_sources", "我的页-Android-同意砍价-1");
                    StatisticUtils.logEventWithParams("mine_offer_record_tel", params);
                    ((MineContract.Presenter) presenter).showCarInfo(offer);
                }
            });
        }
    }
}
