/*
 * Provides independent view helpers with no shared state. Several of them branch on
 * Build.VERSION.SDK_INT so that older platforms get a manual fallback or the older API. Tag views
 * are built from the application context obtained through CarApp.
 */
package com.zaldevan.carapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.view.ColorfulBorderTextView;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;

import java.util.List;

public class ViewUtil {

    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";
    private static final String DIMEN_TYPE = "dimen";
    private static final String ANDROID_PACKAGE = "android";

    /**
     * Same rule as ListViewUtil: the position minus the header count must lie in 0 to getCount() -
     * 1.
     */
    public static boolean isItemPositionValid(ListView listview, int position) {
        return position - listview.getHeaderViewsCount() < listview.getCount()
                && position - listview.getHeaderViewsCount() >= 0;
    }

    public static void fillTagViews(AutoFeedLineViewGroup autoLineLayout, List<CarTag> tagsList) {
        // Existing children are always removed first, so a null or empty list leaves the group
        // both empty and hidden.
        autoLineLayout.removeAllViews();
        Context ctx = CarApp.getInstance();
        if (tagsList != null && tagsList.size() > 0) {
            autoLineLayout.setVisibility(View.VISIBLE);
            for (CarTag car_tag : tagsList) {
                ColorfulBorderTextView tagTextview = new ColorfulBorderTextView(ctx);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int paddingVertical = ctx.getResources().getDimensionPixelSize(R.dimen.tag_text_padding_vertical);
                int paddingHorizontal = ctx.getResources().getDimensionPixelSize(R.dimen.tag_text_padding_horizontal);
                tagTextview.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                tagTextview.setLayoutParams(layoutParams);
                tagTextview.setText(car_tag.txt);
                // getDimensionPixelSize already returns pixels, so the size is set in
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                tagTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.tv_10_sp));
                try {
                    // A null or unparsable colour string falls back to black for both the text and
                    // the border.
                    tagTextview.setTextAndBorderColor(Color.parseColor(car_tag.color));
                } catch (Exception e) {
                    tagTextview.setTextAndBorderColor(Color.BLACK);
                }
                autoLineLayout.addView(tagTextview);
            }
        } else {
            autoLineLayout.setVisibility(View.GONE);
        }
    }

    /** 对于listview，判断其是否可以在指定的方向上进行滑动。 */
    public static boolean canScrollInList(AbsListView listView, int direction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return listView.canScrollList(direction);
        } else {
            // The pre-KitKat fallback works from the visible children only, and with none it
            // reports that no scrolling is possible.
            int childCount = listView.getChildCount();
            if (childCount == 0) {
                return false;
            }

            int firstPosition = listView.getFirstVisiblePosition();
            // A positive direction means downward. Scrolling is possible if items lie beyond the
            // last visible child, or if that child's bottom extends past the bottom padding; e.g.
            // 6 visible children from position 0 of 10 items gives true.
            if (direction > 0) {
                int lastBottom = listView.getChildAt(childCount - 1).getBottom();
                return firstPosition + childCount < listView.getCount()
                        || lastBottom > listView.getHeight() - listView.getListPaddingBottom();
            } else {
                // A zero or negative direction is treated as upward. Scrolling is possible if the
                // first visible item is not item 0, or if its top lies above the top padding.
                int firstTop = listView.getChildAt(0).getTop();
                return firstPosition > 0 || firstTop < listView.getListPaddingTop();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            // A null view is ignored. Platforms before Jelly Bean lack setBackground, so they use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    public static int getStatusBarHeight(Resources res) {
        // The integer resource is a fallback used as is, with no unit conversion. It is replaced
        // by the platform's status_bar_height dimen in pixels when getIdentifier finds it, that
        // is, returns a non-zero id.
        int statusBarHeight = res.getInteger(R.integer.default_status_bar_height);
        int statusBarHeightResId = res.getIdentifier(STATUS_BAR_HEIGHT_RES, DIMEN_TYPE, ANDROID_PACKAGE);
        if (statusBarHeightResId > 0) {
            statusBarHeight = res.getDimensionPixelSize(statusBarHeightResId);
        }
        return statusBarHeight;
    }
}
