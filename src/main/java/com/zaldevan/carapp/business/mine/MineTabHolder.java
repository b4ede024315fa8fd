/*
 * Draws the two tab headers of the mine page, offer records and same-car history, each with a
 * count in its title and an indicator below it. The holder keeps no presenter field; the presenter
 * passed in is captured by the two click listeners, which log a statistics event and then call
 * enableSameCar or disableSameCar. bindTabs takes a MineTabState and sets the active tab and both
 * titles.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;

/**
 * 我的页面Tab Holder.
 */
public class MineTabHolder extends BaseViewHolder {

    private final TextView offerTab;

    private final TextView sameCarTab;

    private final View offerIndicator;

    private final View sameCarIndicator;

    @NonNull
    private final String sameCarTabTitle;

    @NonNull
    private final String offerTabTitle;

    public MineTabHolder(View itemView, @NonNull final MineContract.Presenter presenter) {
        super(itemView);
        offerTab = (TextView) itemView.findViewById(R.id.mine_offer_record_tab);
        sameCarTab = (TextView) itemView.findViewById(R.id.mine_same_car_tab);
        offerIndicator = itemView.findViewById(R.id.mine_offer_record_indicator);
        sameCarIndicator = itemView.findViewById(R.id.mine_same_car_indicator);
        // Both titles are format patterns, resolved once per holder and filled with counts in
        // bindTabs.
        sameCarTabTitle = DisplayUtils.getString(R.string.mine_rrc_history);
        offerTabTitle = DisplayUtils.getString(R.string.mine_offer_record);
        offerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("mine_offer_record_tab_click");
                presenter.enableSameCar();
            }
        });
        sameCarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("mine_same_car_tab_click");
                presenter.disableSameCar();
            }
        });
    }

    @Override
    public void bindData(Object data) {
        // data must be a MineTabState or null; null leaves the tabs unchanged.
        bindTabs((MineTabState) data);
    }

    public void bindTabs(MineTabState item) {
        if (item != null) {
            // MineTabState.isLoggedIn chooses the active tab: true activates the offer tab, false
            // the same-car tab.
            setTabSelected(item.isLoggedIn());
            offerTab.setText(String.format(offerTabTitle, item.getOfferCount()));
            sameCarTab.setText(String.format(sameCarTabTitle, item.getSameCarCount()));
        }
    }

    /**
     * Each tab and its indicator get the same flag and the other pair gets the opposite, so after
     * every call exactly one tab appears activated.
     */
    private void setTabSelected(boolean showOfferRecord) {
        offerTab.setActivated(showOfferRecord);
        offerIndicator.setActivated(showOfferRecord);
        sameCarTab.setActivated(!showOfferRecord);
        sameCarIndicator.setActivated(!showOfferRecord);
    }
}
