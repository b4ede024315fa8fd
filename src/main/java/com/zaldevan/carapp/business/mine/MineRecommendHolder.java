/*
 * Displays one recommended car on the mine page from a CarListing: image, title, price, licensed
 * date and mileage, each formatted through FormatUtils. A tap logs a click event built from the
 * listing's badge through trackRecommendClick. It then opens the car detail through the presenter,
 * also passing the car id as a used_car_id URI parameter, and writes a debug log line.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.business.listing.CarListing;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.Map;

/**
 * 推荐车辆Holder.
 */
public class MineRecommendHolder extends PresenterViewHolder {

    private final ImageView image;

    private final TextView title;

    private final TextView price;

    private final TextView licensedDate;

    private final TextView mileage;

    public MineRecommendHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        image = (ImageView) itemView.findViewById(R.id.mine_history_image_uiv);
        title = (TextView) itemView.findViewById(R.id.mine_history_title_tv);
        price = (TextView) itemView.findViewById(R.id.mine_history_price_tv);
        licensedDate = (TextView) itemView.findViewById(R.id.mine_history_licensed_tv);
        mileage = (TextView) itemView.findViewById(R.id.mine_history_mileage_tv);
    }

    @Override
    public void bindData(@Nullable Object data) {
        // data must be a CarListing or null; null leaves the previous content and listener in
        // place.
        bindRecommend((CarListing) data);
    }

    public void bindRecommend(@Nullable final CarListing item) {
        if (item != null) {
            ImageDisplayUtil.display(image, item.getImageUrl());
            title.setText(item.getTitle());
            // Price and mileage are numbers that String.valueOf turns into strings before
            // FormatUtils formats them into wan units.
            price.setText(FormatUtils.formatWan(String.valueOf(item.getPrice())));
            licensedDate.setText(FormatUtils.formatDateChinese(item.getLicensedDate()));
            mileage.setText(FormatUtils.formatWanKilometers(String.valueOf(item.getMileage())));
            // The listener is replaced on every bind so that it reads the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = item.getId();
                    CarListing.Badge badge = item.getBadge();
                    trackRecommendClick(badge, id);
                    // dfr is null when there is no badge; it is used only in the debug log line
                    // below.
                    String dfr = badge == null ? null : badge.getIcon();
                    Map<String, String> uriParams = new ArrayMap<>();
                    uriParams.put("used_car_id", id);
                    ((MineContract.Presenter) presenter).openCarDetail(id, uriParams);
                    LogUtil.logValue("zaldevan_statistic", "detail page launch from mine-page-recommend, dfr is " + dfr);
                }
            });
        }
    }

    /**
     * Nothing is logged when the badge is null. With a badge, each value goes through
     * String.valueOf, so a null value is sent as the text "null"; for example, a badge count of 3
     * gives mine_recommend_click_pos = "3".
     */
    private void trackRecommendClick(@Nullable CarListing.Badge badge, String id) {
        if (badge != null) {
            Map<String, String> params = new ArrayMap<>();
            params.put("car_id", id);
            params.put("mine_recommend_click_pos", String.valueOf(badge.getCount()));
            params.put("log_id", String.valueOf(badge.getLabel()));
            params.put("traffic", String.valueOf(badge.getColor()));
            params.put("dfr", String.valueOf(badge.getIcon()));
            StatisticUtils.logEventWithParams("mine_recommend_click", params);
        }
    }
}
