/*
 * Binds the list header, which tells the user that nothing matched their price range and that
 * other cars follow. bindHeader either gives the root view a 44dp row with 10dp top and bottom
 * margins and fills in the message, or collapses the row to zero height so it takes no space.
 * formatPriceRange turns the raw "low-high" budget string into the phrase placed in the message.
 */
package com.zaldevan.carapp.zdrecommend.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.util.DisplayUtils2;

public class HeaderViewHolder extends BaseViewHolder {
    private final TextView titleView;
    private final LinearLayout container;

    public HeaderViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.header_item);
        container = (LinearLayout) view.findViewById(R.id.recommend_header_root_view);
    }

    public void bindHeader(@Nullable final RecommendListAdapter.HeaderItem item) {

        // Both a recommendation flag and a non-empty range are needed; any other state takes the
        // zero-height branch.
        if (item.hasRecommend && !TextUtils.isEmpty(item.priceRange)) {
            RecyclerView.LayoutParams ps = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils2.dpToPx(44f));
            ps.topMargin = DisplayUtils2.dpToPx(10f);
            ps.bottomMargin = DisplayUtils2.dpToPx(10f);
            container.setLayoutParams(ps);
            // A malformed range gives null, so no range is shown.
            String priceRange = formatPriceRange(item.priceRange);
            if (priceRange == null) {
                priceRange = "";
            }
            // The formatted range fills the %s slot; an empty range still leaves the rest of the
            // sentence intact.
            titleView.setText(String.format("今天%s没有推荐，请您查看以下好车", priceRange));
        } else {
            // Height 0 hides the header without removing its adapter position, so item positions
            // still start at 1.
            RecyclerView.LayoutParams ps = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            container.setLayoutParams(ps);
        }
    }

    /**
     * 把 "最低-最高" 形式的预算范围拼成显示文字，格式不对时返回 null
     */
    private String formatPriceRange(String priceRange) {
        // Examples: "0-5" gives "5万以下", "30-1000" gives "30万以上", "10-20" gives "10-20万", and "abc"
        // splits into one part and gives null.
        String[] prices = priceRange.split("-");
        if (prices != null && prices.length == 2) {
            if (prices[0].equals("0")) {
                return String.format("%s万以下", prices[1]);
            } else if (prices[1].equals("1000")) {
                return String.format("%s万以上", prices[0]);
            } else {
                return String.format("%s万", priceRange);
            }
        } else {
            return null;
        }
    }

    @Override
    public void bindData(@Nullable Object data) {
        RecommendListAdapter.HeaderItem item = (RecommendListAdapter.HeaderItem) data;
        bindHeader(item);
    }
}
