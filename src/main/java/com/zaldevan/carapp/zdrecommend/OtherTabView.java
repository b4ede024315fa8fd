/*
 * A recommend-strip tab that shows a date label and a selection indicator, inflated from
 * zd_recommend_othertab and added at a fixed 88 dp width. TabPageIndicator toggles the indicator
 * and text color to mark selection, and setTabText fills in the label.
 */
package com.zaldevan.carapp.zdrecommend;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils2;

public class OtherTabView extends LinearLayout {
    private Context context;
    private TextView dateText;
    private View indicatorView;

    public OtherTabView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.zd_recommend_othertab, null);
        dateText = (TextView) rootView.findViewById(R.id.tag_date);
        indicatorView = rootView.findViewById(R.id.tab_indicator);
        // Uses the same sizing as FirstTabView, so every tab in the strip has the same width.
        LayoutParams params = new LayoutParams(DisplayUtils2.dpToPx(88.0F), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(rootView, params);
    }

    /**
     * Expects a View visibility constant such as VISIBLE or INVISIBLE.
     */
    public void setIndiatorVisible(int visible) {
        indicatorView.setVisibility(visible);
    }

    public void setTabTextColor(int color) {
        dateText.setTextColor(color);
    }

    public void setTabText(String text) {
        if (dateText != null) {
            dateText.setText(text);
        }
    }
}
