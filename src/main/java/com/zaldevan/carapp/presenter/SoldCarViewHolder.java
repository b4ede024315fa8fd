/*
 * Binds a SoldCar into a list row whose child views are found once in the constructor. bind skips
 * anything that is not a SoldCar, or that comes without labels. Otherwise it fills the image,
 * title, prices, info line and sold flag.
 */
package com.zaldevan.carapp.presenter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.html.StrikethroughTagHandler;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.util.ImageDisplayUtil;

public class SoldCarViewHolder implements CarItemBinder {

    private final ImageView image;
    private final TextView title;
    private final TextView priceTitle;
    private final TextView carInfo;
    private final TextView soldFlag;
    private final TextView price;
    private final TextView soldOriginPrice;



    /**
     * The views are looked up only here, so bind just sets content when a row is reused.
     */
    public SoldCarViewHolder(View convertView) {
        image = (ImageView) convertView.findViewById(R.id.car_image);
        title = (TextView) convertView.findViewById(R.id.car_title);
        priceTitle = (TextView) convertView.findViewById(R.id.price_title);
        price = (TextView) convertView.findViewById(R.id.car_price);
        carInfo = (TextView) convertView.findViewById(R.id.car_info);
        soldFlag = (TextView) convertView.findViewById(R.id.sold_flag);
        soldOriginPrice = (TextView) convertView.findViewById(R.id.solded_origin_price);
    }

    @Override
    public void bind(@Nullable Object item, @Nullable CarListLabels carListLabels) {
        if (item instanceof SoldCar && carListLabels != null) {
            SoldCar soldCar = (SoldCar) item;
            String imageUrl = soldCar.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageDisplayUtil.display(image, imageUrl);
            }
            title.setText(soldCar.getTitle());

            //有成交价时显示成交价和原价
            if (soldCar.getSoldPrice() > 0) {
                // Reached when the deal price is above zero. The price title and original price
                // become visible, the main price shows the deal price, and the original price is
                // rendered through StrikethroughTagHandler.
                priceTitle.setVisibility(View.VISIBLE);
                soldOriginPrice.setVisibility(View.VISIBLE);
                //成交价格
                price.setText
                        (Html.fromHtml(String.format(carListLabels.getPriceLabel(), soldCar.getSoldPrice()),
                                null, new TextSizeTagHandler()));
                //成交车辆的原价
                soldOriginPrice.setText(
                        Html.fromHtml(String.format(carListLabels.getOriginPriceTemplate
                                        (), soldCar.getPrice()), null,
                                new StrikethroughTagHandler()));
            } else {
                // A deal price of zero or below hides both extras, and the main price falls back
                // to the listing price.
                priceTitle.setVisibility(View.GONE);
                soldOriginPrice.setVisibility(View.GONE);
                //其他情况下的价格
                price.setText
                (Html.fromHtml(String.format(carListLabels.getPriceLabel(), soldCar.getPrice()),
                        null, new TextSizeTagHandler()));
            }


            String licensedDate = soldCar.getFormatLicensedDate();
            String mileage = soldCar.getFormatMileage();
            // With a non-empty licensed date, the small-image template gets the date, the mileage
            // and an empty city argument, with a null mileage turned into an empty string.
            // Otherwise only the mileage is shown; for example, an empty date with a null mileage
            // leaves the info line blank.
            if (!TextUtils.isEmpty(licensedDate)) {
                carInfo.setText(
                        String.format(carListLabels.getSmallImageCarInfoLabel(),
                                licensedDate == null ? "" : licensedDate, mileage == null ? "" : mileage, ""));
            } else {
                carInfo.setText(mileage == null ? "" : mileage);
            }
            // INVISIBLE keeps the flag's space, as CarItemViewHolder does, so the row does not
            // reflow.
            if (soldCar.isSold()) {
                soldFlag.setVisibility(View.VISIBLE);
            } else {
                soldFlag.setVisibility(View.INVISIBLE);
            }

        }
    }
}
