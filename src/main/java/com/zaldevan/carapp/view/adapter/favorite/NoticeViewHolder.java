/*
 * Extends the car row holder with a notice line and an action button for three notice types: low
 * price, hot model and price drop. bind first lets the base class fill the car fields. Then, for
 * NoticeData, it sets the icons, button text, color and click handler by type and renders the
 * formatted notice text as HTML. Clicks log a statistics event and forward to the optional
 * callback with the source's text for that type. Subclasses change only the button icon and text
 * color of the two consult types.
 */
package com.zaldevan.carapp.view.adapter.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.ui.favorite.FavoriteAdapter;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;

/**
 * 用于展示：降价通知、热门车型、低价提醒的列表 ViewHolder
 *
 */
public class NoticeViewHolder extends CarItemViewHolder {

    @NonNull
    private final TextView contentView;

    @NonNull
    private final View buttonContainer;

    @NonNull
    private final TextView buttonView;

    /**
     * Loaded once per holder; String.format fills it with the notice title and then the notice
     * content.
     */
    private final String template;

    @NonNull
    private final FavoritePreviewController.PreviewSource source;

    /**
     * Read at click time, so it may be set after bind; while it is null, clicks only log.
     */
    @Nullable
    private FavoriteAdapter.FavoriteActionListener callback;

    public NoticeViewHolder(View itemView, FavoritePreviewController.PreviewSource source) {
        super(itemView);
        contentView = (TextView) itemView.findViewById(R.id.notice_content);
        buttonContainer = itemView.findViewById(R.id.notice_button_container);
        buttonView = (TextView) itemView.findViewById(R.id.notice_button);
        template = DisplayUtils.getString(R.string.notice_content_template);
        this.source = source;
    }

    @Override
    public void bind(@Nullable Object data, @Nullable CarListLabels labels) {
        super.bind(data, labels);
        // Other data leaves the notice views as an earlier bind left them.
        if (data instanceof NoticeData) {
            NoticeData noticeData = (NoticeData) data;
            final String carId = noticeData.getCarID();
            final int type = noticeData.getType();
            final float price = noticeData.getPrice();
            bindNotice(type, carId, price);
            final String noticeContent = String.format(template,
                    noticeData.getNoticeTitle(), noticeData.getNoticeContent());
            // Parsed as HTML, with TextSizeTagHandler given any tags that Html does not handle
            // itself.
            contentView.setText(Html.fromHtml(noticeContent, null, new TextSizeTagHandler()));
        }
    }

    /**
     * 绑定 favorite notice 事件
     */
    private void bindNotice(final int noticeType, final String carId, final float price) {
        // The defaults cover types that match no case (TYPE_UNKNOWN or any other value): no icons,
        // the subclass text color, the consult text and a null click listener, which removes any
        // listener set by an earlier bind.
        int contentResId = 0;
        int buttonResId = 0;
        int notifyTextColor = getTextColorRes();
        int notifyTextResId = R.string.bargain_record_list_item_consult_text;
        View.OnClickListener clickListener = null;
        switch (noticeType) {
            // Low price and hot differ only in content icon and logged event; both call
            // onAppointClick.
            case NoticeData.TYPE_LOW_PRICE:
                contentResId = R.drawable.low_red_42;
                buttonResId = getIconRes();
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent(source.getKey() + "_favorite_appoint_low_price");
                        if (callback != null) {
                            callback.onAppointClick(carId, source.textFor(noticeType));
                        }
                    }
                };
                break;
            case NoticeData.TYPE_HOT:
                contentResId = R.drawable.hot_red_42;
                buttonResId = getIconRes();
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent(source.getKey() + "_favorite_appoint_hot");
                        if (callback != null) {
                            callback.onAppointClick(carId, source.textFor(noticeType));
                        }
                    }
                };
                break;
            // Price drop ignores the subclass hooks, always uses the notify icon, red text and
            // price-down label, and passes the price to onAdjustPriceClick.
            case NoticeData.TYPE_PRICE_DROP:
                contentResId = R.drawable.circlecallfinish_red_42;
                buttonResId = R.drawable.ic_detail_notify;
                notifyTextColor = R.color.icon_fd521d;
                notifyTextResId = R.string.price_down_notify;
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent(source.getKey() + "_favorite_price_remind");
                        if (callback != null) {
                            callback.onAdjustPriceClick(carId, price, source.textFor(noticeType));
                        }
                    }
                };
                break;
        }
        // Resource id 0 removes a drawable, so the left icons reset even for unknown types.
        contentView.setCompoundDrawablesWithIntrinsicBounds(contentResId, 0, 0, 0);
        buttonView.setCompoundDrawablesWithIntrinsicBounds(buttonResId, 0, 0, 0);
        buttonView.setTextColor(DisplayUtils.getColor(notifyTextColor));
        buttonView.setText(notifyTextResId);
        buttonContainer.setOnClickListener(clickListener);
    }

    /**
     * Hook for the icon on the low-price and hot buttons.
     */
    protected int getIconRes() {
        return R.drawable.circlecall_42;
    }

    protected int getTextColorRes() {
        return R.color.black_72;
    }

    public void setCallback(@Nullable FavoriteAdapter.FavoriteActionListener callback) {
        this.callback = callback;
    }

    /**
     * Type codes: 1 is low price, 2 is hot and 3 is price drop; 0 matches no case in bindNotice or
     * textFor.
     */
    public interface NoticeData {

        int TYPE_UNKNOWN = 0;
        int TYPE_PRICE_DROP = 3;
        int TYPE_LOW_PRICE = 1;
        int TYPE_HOT = 2;

        String getCarID();

        int getType();

        float getPrice();

        String getNoticeTitle();

        String getNoticeContent();
    }
}
