/*
 * Switches a home view between the old and new entry layouts. The flag selects either the buy/sell
 * entry bar with the old last-filter row, or the guide button row with the new last-filter row.
 * The other pair is hidden, and a null view is ignored.
 */
package com.zaldevan.carapp.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.shadow.ShadowLinearLayout;

public class HomeButtonVisibility {
    public static void updateEntryVisibility(View view, boolean isOldHeaderShouldVisible) {
        if (view != null) {
            LogUtil.log("isShowOldHeadButton:" + isOldHeaderShouldVisible);
            // The four views form two pairs. Each branch makes exactly one view of each pair
            // visible and sets the other to GONE, so the hidden one takes no space.
            ShadowLinearLayout mBuySellEntryLayout = ((ShadowLinearLayout) view.findViewById(R.id.home_buy_sell_entry_layou));
            LinearLayout mBtGuideLayoutView = (LinearLayout) view.findViewById(R.id.home_btn_guide_layout);
            RelativeLayout newLastFilterContainer = (RelativeLayout) view.findViewById(R.id.new_last_filter_container);
            LinearLayout lastFilterContainer = ((LinearLayout) view.findViewById(R.id.last_filter_container));
            if (isOldHeaderShouldVisible) {
                //1，显示旧版的“买车”“卖车”切换条
                mBtGuideLayoutView.setVisibility(View.GONE);
                mBuySellEntryLayout.setVisibility(View.VISIBLE);
                //2，显示旧版的“上次搜索条件”
                newLastFilterContainer.setVisibility(View.GONE);
                lastFilterContainer.setVisibility(View.VISIBLE);
            } else {
                //3，显示新版的引导按钮
                mBtGuideLayoutView.setVisibility(View.VISIBLE);
                mBuySellEntryLayout.setVisibility(View.GONE);
                //显示新版的“上次搜索条件”
                newLastFilterContainer.setVisibility(View.VISIBLE);
                lastFilterContainer.setVisibility(View.GONE);
            }
        }
    }

}
