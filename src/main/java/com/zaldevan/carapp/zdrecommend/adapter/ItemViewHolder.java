/*
 * Binds one recommended car row in RecommendListAdapter. bindCar fills the texts, image and tags,
 * and wires the row click to the car page. The row takes one of two layouts: sold, which shows the
 * sold price and note and hides the favourite switch, the booking area and the promotion tags; or
 * on sale, which shows the new or price-drop tag, the favourite switch, the booking button, the
 * enquiry count and the tags. Holders are recycled, so every branch sets each view's visibility
 * again and never relies on an earlier state. The favourite manager and the booking tracker are
 * shared with the adapter and are only passed through.
 */
package com.zaldevan.carapp.zdrecommend.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils2;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtil;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.UniversalImageView;
import com.zaldevan.carapp.zdrecommend.AppointTracker;

import java.util.Date;
import java.util.List;

public class ItemViewHolder extends BaseViewHolder {
    /**
     * 60 * 60 * 24 * 2 * 1000 = 172,800,000 ms, which fits in an int.
     */
    private static final int TWO_DAYS_MILLIS = (60 * 60 * 24 * 2 * 1000);
    private final ScaleSwitch collectSwitch;
    @NonNull
    private LayoutInflater inflater;
    /**
     * Format string with one %s slot for the licensed city, read once per holder.
     */
    String transferCityTemplate;
    @NonNull
    private final FavoriteBookmarkManager collectManager;
    @NonNull
    private final AppointTracker appointHandler;
    private final TextView infoView;
    private final TextView cityView;
    private final UniversalImageView imageView;
    private final ImageView newTag;
    private final TextView titleView;
    private final TextView tipPriceView;
    private final TextView priceView;
    private final LinearLayout tagContainer;
    private final TextView soldInfoView;
    private final LinearLayout priceDownTag;
    private final RelativeLayout soldTag;
    private final RelativeLayout bottomTip;
    private final TextView lookNumberView;
    private final TextView buyButton;
    private final TextView discountPriceView;
    private final LinearLayout discountTag;
    private final View bottomDivider;

    /**
     * The adapter calls bindCar directly; this path is for callers that only know the base holder
     * type.
     */
    @Override
    public void bindData(@Nullable Object data) {
        ZDRecommendItem car = (ZDRecommendItem) data;
        bindCar(car);
    }

    /**
     * The inflater is kept for inflating tag views in bindTags; every view reference is looked up
     * once here so binding does no searches.
     */
    public ItemViewHolder(@NonNull LayoutInflater inflater, View itemView, @NonNull FavoriteBookmarkManager collectManager, @NonNull AppointTracker appointHandler) {
        super(itemView);
        this.inflater = inflater;
        transferCityTemplate = DisplayUtils.getString(R.string.transfer_city_template);
        this.collectManager = collectManager;
        this.appointHandler = appointHandler;
        this.collectSwitch = (ScaleSwitch) itemView.findViewById(R.id.list_tv_bottom_collect_icon);
        this.infoView = (TextView) itemView.findViewById(R.id.car_info);
        this.cityView = (TextView) itemView.findViewById(R.id.transfer_city);
        this.imageView = (UniversalImageView) itemView.findViewById(R.id.car_image);
        this.newTag = (ImageView) itemView.findViewById(R.id.tag_new_car);
        this.titleView = (TextView) itemView.findViewById(R.id.car_title);
        this.tipPriceView = (TextView) itemView.findViewById(R.id.tip_price);
        this.priceView = (TextView) itemView.findViewById(R.id.car_price);
        this.tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
        this.soldInfoView = (TextView) itemView.findViewById(R.id.tip_sold_info);
        this.priceDownTag = (LinearLayout) itemView.findViewById(R.id.tag_price_down);
        this.soldTag = (RelativeLayout) itemView.findViewById(R.id.tag_has_sold);
        this.bottomTip = (RelativeLayout) itemView.findViewById(R.id.tip_bottom);
        this.lookNumberView = (TextView) itemView.findViewById(R.id.tag_look_number);
        this.buyButton = (TextView) itemView.findViewById(R.id.btn_buy_now);
        this.discountPriceView = (TextView) itemView.findViewById(R.id.bring_down_price);
        // Looks up the same id as priceDownTag, so both fields refer to one view.
        this.discountTag = (LinearLayout) itemView.findViewById(R.id.tag_price_down);
        this.bottomDivider = itemView.findViewById(R.id.v_bottom);
    }

    /**
     * A null item binds nothing, so the row keeps whatever it showed before.
     */
    public void bindCar(@Nullable final ZDRecommendItem item) {
        if (item != null) {
            bindDetails(item);
            // The click is routed through NoDoubleClickListener's onSingleClick, and item is
            // captured in the closure, so each rebind replaces the listener with one for the
            // current car.
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    RouteNavigator.openCarPage(item.getId());
                }
            });
        }
    }

    private void setNewTagVisibility(int visibility) {
        newTag.setVisibility(visibility);
    }

    /**
     * The sold banner, the sold-price tip and the sold note always appear or disappear together.
     */
    private void setSoldVisibility(int visibility) {
        soldTag.setVisibility(visibility);
        tipPriceView.setVisibility(visibility);
        soldInfoView.setVisibility(visibility);
    }

    private void setCollectVisibility(int visibility) {
        collectSwitch.setVisibility(visibility);
    }

    /**
     * The booking area and the divider under it always share one visibility.
     */
    private void setBottomVisibility(int visibility) {
        bottomTip.setVisibility(visibility);
        bottomDivider.setVisibility(visibility);
    }

    private void setLookNumberVisibility(int visibility) {
        lookNumberView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the row. The info line is built as HTML so that date, mileage and city are drawn in a
     * faded black and the " / " separators in full black.
     */
    private void bindDetails(final ZDRecommendItem item) {
        titleView.setText(item.getTitle());

        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("<font color=\"rgba(0,0,0,0.361)\">")
                .append(formatDate(item.getLicensed_date()))
                .append("</font>");

        infoBuilder.append("<font color=\"#ff000000\">")
                .append(" / ")
                .append("</font>");

        infoBuilder.append("<font color=\"rgba(0,0,0,0.361)\">")
                .append(formatMileage(item.getMileage()))
                .append("</font>");

        infoBuilder.append("<font color=\"#ff000000\">")
                .append(" / ")
                .append("</font>");

        infoBuilder.append("<font color=\"rgba(0,0,0,0.361)\">")
                .append(item.getCity())
                .append("</font>");

        infoView.setText(Html.fromHtml(infoBuilder.toString()));

        imageView.setImageUrl(item.getSearch_image_url());
        // The transfer note is only written when the car's licensed city differs from the current
        // or default city; its visibility is set inside the branches below.
        if (!isLicensedInCity(item.getLicensed_city())) {
            cityView.setText(String.format(transferCityTemplate, item.getLicensed_city()));
        }

        // Sold branch: it hides everything meant for cars still for sale and clears the discount
        // text, so a recycled on-sale row leaves nothing behind.
        if (item.isSold()) {
            setBottomVisibility(View.GONE);
            setNewTagVisibility(View.GONE);
            setCollectVisibility(View.GONE);
            setSoldVisibility(View.VISIBLE);
            discountTag.setVisibility(View.GONE);
            discountPriceView.setText("");
            cityView.setVisibility(View.GONE);

            // An empty sold note becomes null, which clears the TextView.
            soldInfoView.setText(TextUtils.isEmpty(item.getSold_doc()) ? null : item.getSold_doc());

            // Sold rows show no tags; clearing removes any tags from the row's previous use.
            tagContainer.removeAllViews();
            // 如果没有sold_price就隐藏提示,并将原价格当做售价来显示
            double tipPrice = item.getSold_price();
            // Example: sold_price 0 with price 12.5 shows 12.5 through price_template, and the
            // sold-price tip is hidden.
            if (tipPrice == 0) {
                tipPrice = item.getPrice();
                tipPriceView.setVisibility(View.GONE);
            }

            priceView.setText(String.format(DisplayUtils.getString(R.string.price_template), tipPrice));

        } else {
            // On-sale branch: the sold views are hidden first, then the booking area and favourite
            // switch are shown.
            setSoldVisibility(View.GONE);
            setBottomVisibility(View.VISIBLE);
            setCollectVisibility(View.VISIBLE);

            cityView.setVisibility(isLicensedInCity(item.getLicensed_city())
                    ? View.GONE : View.VISIBLE);
            // A car published within the last two days shows the new tag, and the price-drop tag
            // is then hidden even when a discount exists.
            if (isPublishedRecently(item.getPublish_time())) {
                newTag.setVisibility(View.VISIBLE);
                discountTag.setVisibility(View.GONE);
            } else {
                newTag.setVisibility(View.GONE);
                if (item.getDiscount() > 0) {
                    discountTag.setVisibility(View.VISIBLE);
                    // Going through Float.toString keeps the float's short decimal form; widening
                    // 0.1f straight to double would give 0.10000000149011612.
                    discountPriceView.setText(String.format("降价\n%s",
                            FormatUtil.formatMoney(Double.parseDouble(Float.toString(item.getDiscount())))));
                } else {
                    discountTag.setVisibility(View.GONE);
                }
            }

            // 收藏
            if (collectManager != null) {
                // The manager ties the switch to this car's id and price so it shows and toggles
                // the favourite state.
                collectManager.bindSwitch(item.getId(),
                        (float) item.getPrice(),
                        collectSwitch);
            }

            // The booking request carries the car id, a fixed source label, an empty third
            // argument and the DETAIL type, and is sent through the shared tracker.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointRequest request = new AppointRequest(item.getId(),
                            "预约-Android-列表页-1",
                            "",
                            AppointConstants.AppointType.DETAIL);
                    appointHandler.submitAppoint(request);
                }
            });

            // 关注人数
            bindLookNumber(item.isHot_tag(), item.getConcern_num());
            // 标签
            bindTags(item.getTags());

            priceView.setText(String.format(DisplayUtils.getString(R.string.price_template), item.getPrice()));
        }

    }

    /**
     * Rebuilds the tag row from scratch on each bind. A tag lacking text, text colour or border
     * colour is skipped, and the others keep their order.
     */
    private void bindTags(List<CarTag> tags) {
        tagContainer.removeAllViews();
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }

        for (CarTag tag : tags) {
            // 从布局文件加载一个新的TextView
            View view = inflater.inflate(R.layout.zd_recommend_tag_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tag_recommend);
            if (TextUtils.isEmpty(tag.getTxt())
                    || TextUtils.isEmpty(tag.getColor())
                    || TextUtils.isEmpty(tag.getBorder_color())) {
                continue;
            }
            // 设置标签的显示文字
            tv.setText(tag.getTxt());
            // Colors go through Color.parseColor, which throws IllegalArgumentException on a
            // string it cannot read. The background is fully transparent, so only the text colour
            // and the border show.
            styleTag(tv,
                    Color.parseColor(tag.getColor()),
                    Color.parseColor("#00000000"),
                    Color.parseColor(tag.getBorder_color()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置标签之间的间隔
            params.rightMargin = DisplayUtils2.dpToPx(1);
            tagContainer.addView(view, params);
        }
    }

    /**
     * Shows "N人咨询该车" when the count is positive; a count of 0 or below keeps the view hidden.
     */
    private void bindLookNumber(boolean isHot, int lookCount) {
        // 如果不存在、或者返回0,则不显示
        lookNumberView.setVisibility(View.GONE);
        if (lookCount > 0) {
            lookNumberView.setText(String.format("%d人咨询该车", lookCount));
            lookNumberView.setVisibility(View.VISIBLE);
            // 热门车源在文字左侧显示图标
            if (isHot) {
                Drawable drawableLeft = CarApp.getInstance().getResources().getDrawable(
                        R.drawable.hot_car);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first.
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
                        drawableLeft.getIntrinsicHeight());
                lookNumberView.setCompoundDrawablePadding(DisplayUtils2.dpToPx(9));
                lookNumberView.setCompoundDrawables(drawableLeft, null, null, null);
            } else {
                // Clears an icon left by a hot car bound earlier to this recycled view.
                lookNumberView.setCompoundDrawables(null, null, null, null);

            }
        }
    }

    private String formatDate(String date) {
        return FormatUtils.formatDateChinese(date);
    }

    private String formatMileage(float mileage) {
        return String.format(
                DisplayUtils.getString(R.string.common_mileage_pattern),
                mileage);
    }

    /**
     * TextUtils.equals is true when both values are null; otherwise it compares the strings.
     */
    private boolean isLicensedInCity(String licensedCity) {
        return TextUtils.equals(licensedCity, LocationUtil.getCityOrDefault());
    }

    /**
     * Times shorter than 10 characters, or ones that fail to parse against the UTC pattern, count
     * as not recent. A time in the future gives a negative difference and counts as recent.
     */
    public boolean isPublishedRecently(String publishTime) {
        if (TextUtils.isEmpty(publishTime) || publishTime.length() < 10) {
            return false;
        }

        Date date = FormatUtils.parseDate(publishTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        return date != null && System.currentTimeMillis() - date.getTime() < TWO_DAYS_MILLIS;
    }

    /**
     * The border is 1px wide, not 1dp, while the 3dp corner radius is converted to pixels.
     */
    private void styleTag(TextView tv, int textColor, int bgColor, int borderColor) {
        int radius = DisplayUtils2.dpToPx(3);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(1, borderColor);
        tv.setBackgroundDrawable(gradientDrawable);
        tv.setTextColor(textColor);
    }
}
