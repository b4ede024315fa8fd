/*
 * Binds one EntranceItem to a single entry row on the mine page: its icon, its title and an
 * optional extra text. Clicking the row logs a statistics event chosen by the entry's numeric type
 * and then asks the presenter to open the entry's route. An entry of type 5 also logs a show event
 * each time it is bound.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.business.listing.EntranceItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 我的页面入口模块
 */
public class EntranceHolder
        extends PresenterViewHolder {
    private final View container;
    private final TextView descText;
    private final TextView extraText;
    private final ImageView iconView;

    @Override
    public void bindData(Object data) {
        // Unchecked cast: data for this view type must be an EntranceItem.
        bindEntrance((EntranceItem) data);
    }

    public EntranceHolder(View itemView, @NonNull MineContract.Presenter presenter) {
        super(itemView, presenter);
        container = itemView.findViewById(R.id.entrance_container);
        descText = (TextView) itemView.findViewById(R.id.entrance_desc);
        extraText = (TextView) itemView.findViewById(R.id.entrance_extra);
        iconView = (ImageView) itemView.findViewById(R.id.entrance_icon);
    }

    /**
     * This runs on every bind, so the show event fires again whenever the row is rebound, for
     * example after it scrolls back into view.
     */
    private void trackEntranceShow(int entranceType) {
        if (entranceType == 5) {
            StatisticUtils.logEvent("mine_maintain_entry_show");
        }
    }

    public void bindEntrance(final EntranceItem entrance) {
        // Null input returns before any view is touched, so a recycled row keeps whatever it last
        // showed, click listener included.
        if (entrance == null) {
            return;
        }

        // NoDoubleClickListener filters rapid repeat taps, so one tap produces one event and one
        // navigation.
        container.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String s = null;
                switch (entrance.getType()) {
                    case 1:
                        s = "mine_bargain_record";
                        break;
                    case 2:
                        s = "mine_trade_entry_event";
                        break;
                    case 3:
                        // For type 3 the event name gets a prefix from the route. A route
                        // containing "c1" gives "c1mine_bargain_record", and a null route or any
                        // other route gives "c2mine_bargain_record".
                        StringBuilder builder = new StringBuilder();
                        if (null != entrance.getRoute() && entrance.getRoute().contains("c1")) {
                            builder.append("c1");
                        } else {
                            builder.append("c2");
                        }
                        builder.append("mine_bargain_record");
                        s = builder.toString();
                        break;
                    case 0:
                        s = "mine_coupon";
                        break;
                    case 4:
                        s = "mine_inspection";
                        break;
                    case 5:
                        s = "mine_maintain_entry_click";
                        break;
                    case 6:
                        s = "mine_repair_entry_click";
                        break;
                    case 7:
                        s = "mine_help_choose_car_event";
                        break;
                }

                StatisticUtils.logEvent(s);
                ((MineContract.Presenter) presenter).openRoute(entrance.getRoute());
            }
        });
        trackEntranceShow(entrance.getType());

        iconView.setImageDrawable(DisplayUtils.getDrawable(entrance.getIconRes()));
        descText.setText(entrance.getTitle());
        // Null or empty extra text hides that view with GONE so the row collapses. Otherwise the
        // view is shown and filled.
        if (!TextUtils.isEmpty(entrance.getExtraText())) {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(entrance.getExtraText());
        } else {
            extraText.setVisibility(View.GONE);
        }

    }
}
