/*
 * A single headline row. It inflates the item layout into itself, keeps references to its tag and
 * title text views, and forwards a click anywhere on the row to a callback set by the owning
 * section. bind() copies an item's title and tag into those views and hides the tag label when the
 * tag is empty.
 */
package com.zaldevan.carapp.home.headline;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.headline.HeadlineItem;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class HeadlineView extends LinearLayout {
    private String title;

    public HeadlineView(Context context) {
        this(context, null);
    }

    public HeadlineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    HeadlineSection.OnMoreClickListener moreClickCallback;
    private void initView(Context context) {
        // Inflated without a parent, so the layout params are set by hand below to fill this
        // container before the view is added as its only child.
        View view = View.inflate(context, R.layout.home_headline_item, null);

        tagView = (TextView) view.findViewById(R.id.home_headline_tag);
        titleView = (TextView) view.findViewById(R.id.home_headline_title);

        // 将本身的参数设置给自定义View
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        );
        // Clicks arrive through onSingleClick; with no callback set the tap is ignored.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (moreClickCallback != null) {
                    moreClickCallback.onMoreClick();
                }
            }
        });
        addView(view);
    }

    public void setmOnMoreClickCallback(HeadlineSection.OnMoreClickListener l) {
        this.moreClickCallback = l;
    }

    private String tag;
    TextView tagView;
    /**
     * Overloads View.setTag(Object) with a String parameter, so a String argument lands here and
     * updates the label rather than the view's tag object.
     */
    public void setTag(String tag) {
        this.tag = tag;
        if (tagView != null) {
            tagView.setText(tag);
        }

        if (TextUtils.isEmpty(tag)) {
            tagView.setVisibility(GONE);
        }
    }

    TextView titleView;
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void bind(HeadlineItem headlineItem) {
        setTitle(headlineItem.getTitle());
        setTag(headlineItem.getTag());
    }
}
