/*
 * Shows a feedback bar, inflated from a layout, with a phone-number item and an error-report item
 * that share one click listener. The phone item dials whatever text is shown, and the report item
 * opens UserFeedBackActivity. The value passed to setFrom picks which statistics event is logged
 * and what origin extra goes with the report.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.feedback.UserFeedBackActivity;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;

/**
 * <DD>“意见反馈入口”view，整合"打电话","纠错"</DD>
 */

public class FeedBackEntryView extends LinearLayout {
    private Context context;

    private TextView telNumberView;
    private TextView correctErrorView;
    private String from;

    private void init(Context context) {
        // Inflating in the constructor path means the child views exist as soon as the view is
        // created, so the setters can run right away.
        LayoutInflater.from(context).inflate(R.layout.user_feedback_entry, this);

        this.context = context;
        telNumberView = (TextView) findViewById(R.id.tel_number);
        correctErrorView = (TextView) findViewById(R.id.correct_error);

        telNumberView.setOnClickListener(clickListener);
        correctErrorView.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果是点击电话开头
            if (v.getId() == R.id.tel_number) {
                // A from value other than "mine_page" or "home_fragment", including null, logs no
                // event, but the call still goes ahead.
                if (TextUtils.equals(from, "mine_page")) {
                    StatisticUtils.logEvent("mine_bottom_consult_tel");
                } else if (TextUtils.equals(from, "home_fragment")) {
                    StatisticUtils.logEvent("home_bottom_consult_tel");
                }
                // The number dialed is the text shown, so setTelNumber sets both the label and the
                // target.
                IntentUtil.callPhone(context, telNumberView.getText().toString());
            } else if (v.getId() == R.id.correct_error) {
                Intent intent = new Intent(context, UserFeedBackActivity.class);
                if (TextUtils.equals(from, "mine_page")) {
                    StatisticUtils.logEvent("mine_question_feed_back");
                    // The extra says where the report came from. With any other from value the
                    // activity starts without it.
                    intent.putExtra("feed_back_from", "mine");
                } else if (TextUtils.equals(from, "home_fragment")) {
                    StatisticUtils.logEvent("home_question_feed_back");
                    intent.putExtra("feed_back_from", "home");
                }
                context.startActivity(intent);
            }
        }
    };

    public FeedBackEntryView(Context context) {
        this(context, null);
    }

    public FeedBackEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBackEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setTelNumber(String number) {
        // Also changes the number dialed on tap.
        telNumberView.setText(number);
    }

    public void setFrom(String from) {
        // Read at click time, so it can be set or changed any time before the user taps.
        this.from = from;
    }

    public void setText(int id) {
        // Takes a string resource id and replaces only the report item's label.
        correctErrorView.setText(id);
    }
}
