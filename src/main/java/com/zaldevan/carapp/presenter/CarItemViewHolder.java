/*
 * Binds a ListedCar into a list row whose child views are looked up once in the constructor and
 * then reused. bind does nothing unless it gets a ListedCar and non-null labels. Otherwise it
 * fills, in order, the image, title, HTML price, info line, tags, the new/discount badge and the
 * sold flag, and then calls bindExtra. Subclasses can override bindImage, bindDetails and
 * bindExtra to change parts of the row without changing that order.
 */
package com.zaldevan.carapp.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.FormatUtil;
import com.zaldevan.carapp.util.ViewUtil;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

/**
 * 基础的CarItem布局，适合比较简单的布局
 */
public class CarItemViewHolder implements CarItemBinder {

    protected final ImageView image;
    private final TextView title;
    protected final TextView price;
    protected final TextView carInfo;
    // 存放车辆的标签
    private final AutoFeedLineViewGroup tagView;
    private final View newIcon;
    private final TextView soldFlag;
    private final TextView discountPrice;


    /**
     * Each lookup is cast to its widget type, so a layout that has one of these ids on a view of
     * another type makes construction fail with a ClassCastException.
     */
    public CarItemViewHolder(View convertView) {
        image = (ImageView) convertView.findViewById(R.id.car_image);
        title = (TextView) convertView.findViewById(R.id.car_title);
        price = (TextView) convertView.findViewById(R.id.car_price);
        carInfo = (TextView) convertView.findViewById(R.id.car_info);
        tagView = (AutoFeedLineViewGroup) convertView.findViewById(R.id.tagView);
        newIcon = convertView.findViewById(R.id.new_icon);
        soldFlag = (TextView) convertView.findViewById(R.id.sold_flag);

        discountPrice = (TextView) convertView.findViewById(R.id.bring_down_price);

    }


    @Override
    public void bind(@Nullable Object item, @Nullable CarListLabels carListLabels) {
        if (item instanceof ListedCar && carListLabels != null) {

            ListedCar listedCar = (ListedCar) item;
            bindImage(listedCar);

            title.setText(listedCar.getTitle());

            // The price label is a format template that takes the price as its argument. The
            // result is parsed as HTML with TextSizeTagHandler, so size tags in the template take
            // effect.
            String priceText =String.format(carListLabels.getPriceLabel(), listedCar.getPrice());
            price.setText(Html.fromHtml(priceText, null, new TextSizeTagHandler()));

            bindDetails(carListLabels, listedCar);

            // 标签和new
            ViewUtil.fillTagViews(tagView, listedCar.getTags());


            // The new icon and the discount badge share one spot. A visible new icon hides the
            // discount, and the discount shows only when it is above zero; for example, a discount
            // of 0 with no new icon hides both.
            if (listedCar.isNewIconVisible()) {
                newIcon.setVisibility(View.VISIBLE);
                discountPrice.setVisibility(View.GONE);
            } else {
                newIcon.setVisibility(View.GONE);

                if (listedCar.getDiscount() > 0) {
                    discountPrice.setVisibility(View.VISIBLE);
                    discountPrice.setText(FormatUtil.toSpannable(listedCar.getDiscount(), true));
                } else {
                    discountPrice.setVisibility(View.GONE);
                }
            }


            //已拍走标志
            if (listedCar.isSold()) {
                soldFlag.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE rather than GONE keeps the flag's space, so the row layout does not
                // shift between sold and unsold cars.
                soldFlag.setVisibility(View.INVISIBLE);
            }


            bindExtra(listedCar);

        }
    }

    // 预留给子类显示其他信息
    protected void bindExtra(@NonNull ListedCar listedCar) {

    }

    /**
     * Fills the small-image template with three arguments in this order: licensed date, mileage,
     * then the city text that the car builds from these labels.
     */
    protected void bindDetails(@Nullable CarListLabels carListLabels, ListedCar listedCar) {
        String city = listedCar.getCityInfo(carListLabels);
        carInfo.setText(
                String.format(carListLabels.getSmallImageCarInfoLabel(),
                        listedCar.getFormatLicensedDate(), listedCar.getFormatMileage(), city)
        );
    }

    /**
     * Does nothing when the URL is null or empty. A UniversalImageView takes the URL itself; any
     * other ImageView is loaded through ImageDisplayUtil.
     */
    protected void bindImage(ListedCar listedCar) {
        String imageUrl = listedCar.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            if (image instanceof UniversalImageView) {
                ((UniversalImageView)image).setImageUrl(imageUrl);
            } else {
                ImageDisplayUtil.display(image, imageUrl);

            }
        }
    }


    public TextView getPriceView() {
        return price;
    }

    public ImageView getImageView() {
        return image;
    }




}
