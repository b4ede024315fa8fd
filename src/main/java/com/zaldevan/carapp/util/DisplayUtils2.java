package com.zaldevan.carapp.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldevan.carapp.ui.CarApp;

/**
 * @description 显示尺寸相关
 */
public class DisplayUtils2 {

    /**
     * Default density
     */
    public final static int DENSITY_MEDIUM = 160;
    /**
     * Low density
     */
    public final static int DENSITY_LOW = 120;
    /**
     * High density
     */
    public final static int DENSITY_HIGH = 240;
    /**
     * Extra high density
     */
    public final static int DENSITY_XHIGH = 320;

    private final static int UNIT_DIP = TypedValue.COMPLEX_UNIT_DIP;
    private final static int UNIT_SP = TypedValue.COMPLEX_UNIT_SP;
    /**
     * Private codes for the reverse conversions in convert(). They only need to differ from
     * UNIT_DIP and UNIT_SP, because a duplicate case label would not compile.
     */
    private final static int UNIT_PX_PER_DP = 6;
    private final static int UNIT_PX_PER_SP = 7;
    /**
     * -3 is distinct from MATCH_PARENT (-1) and WRAP_CONTENT (-2). Callers can still pass those
     * sizes for one dimension while leaving the other untouched.
     */
    private final static int UNCHANGED = -3;
    /**
     * Read once, when the class is first used, from the application's resources.
     * CarApp.getInstance() must already return the app by then.
     */
    private static DisplayMetrics screenMetrics =
            CarApp.getInstance().getResources().getDisplayMetrics();

    /**
     * convert Unit
     */
    private static float convert(int unit, float value, DisplayMetrics metrics) {
        // Any unit code other than the four handled below yields 0.
        float result = 0;
        switch (unit) {
            case UNIT_DIP:
            case UNIT_SP:
                result = TypedValue.applyDimension(unit, value, metrics);
                break;
            case UNIT_PX_PER_DP:
                // Reverse of applyDimension: 30 px at density 2.0 gives 15 dp.
                result = value / metrics.density;
                break;
            case UNIT_PX_PER_SP:
                result = value / metrics.scaledDensity;
                break;
        }
        return result;
    }

    /**
     * Convert an unscaled value from DP into pixels, for example into left padding ect.
     */
    public static int dpToPx(float dp) {
        // The int cast truncates: 3 dp at density 1.5 is 4.5 px and returns 4.
        return (int) convert(UNIT_DIP, dp, screenMetrics);
    }

    /**
     * Convert a scaled value from SP into pixels, for example into TextView.setTextSize()
     */
    public static int spToPx(float sp) {
        return (int) convert(UNIT_SP, sp, screenMetrics);
    }

    /**
     * @see #pxToSp(float)
     */
    public static int pxToDp(float px) {
        return (int) convert(UNIT_PX_PER_DP, px, screenMetrics);
    }

    /**
     * Convert a value in pixels to a scaled value in sp
     */
    public static int pxToSp(float px) {
        return (int) convert(UNIT_PX_PER_SP, px, screenMetrics);
    }

    /**
     * Set Size of a view {@link android.view.ViewGroup.LayoutParams} a new LayoutParams will
     * always be created. values can be set to
     * LayoutParams.{@link android.view.ViewGroup.LayoutParams#MATCH_PARENT} {@link
     * android.view.ViewGroup.LayoutParams#WRAP_CONTENT}. values can be set to -3 as UNCHANGED
     *
     * @param view   view to set size
     * @param width  width in px
     * @param height height in px
     */
    public static void setSize(View view, int width, int height) {
        // A fresh base LayoutParams replaces the old one, so existing margins and parent-specific
        // rules are lost. An UNCHANGED dimension becomes WRAP_CONTENT rather than keeping its
        // current value.
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width != UNCHANGED) {
            params.width = width;
        }
        if (height != UNCHANGED) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Update Size of a view {@link android.view.ViewGroup.LayoutParams} set to old LayoutParams if
     * it already exists, nothing is done otherwise.
     */
    public static void updateSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without LayoutParams is left alone. Setting the same object again makes the view
        // lay out with the new size.
        if (lp != null) {
            if (width != UNCHANGED) {
                lp.width = width;
            }
            if (height != UNCHANGED) {
                lp.height = height;
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Set margins of a view, Values can be set to -3 as UNCHANGED
     *
     * @param view  view to set margins, its LayoutParams must be RelativeLayout, LinearLayout or
     *              FrameLayout LayoutParams
     * @param left  px
     * @param top   px
     * @param right px
     * @param bot   px
     */
    public static void setMargins(View view, int left, int top, int right, int bot) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only these three parent types get margins. Any other LayoutParams, or none, leaves the
        // view as it is.
        if (lp != null) {
            if (lp instanceof RelativeLayout.LayoutParams) {
                setMarginParams(view, (RelativeLayout.LayoutParams) lp, left, top, right, bot);
            } else if (lp instanceof LinearLayout.LayoutParams) {
                setMarginParams(view, (LinearLayout.LayoutParams) lp, left, top, right, bot);
            } else if (lp instanceof FrameLayout.LayoutParams) {
                setMarginParams(view, (FrameLayout.LayoutParams) lp, left, top, right, bot);
            }
        }
    }

    /**
     * Set Margin on MarginLayoutParams
     */
    private static void setMarginParams(View view, ViewGroup.MarginLayoutParams lp, int left,
            int top, int right, int bot) {
        if (left != UNCHANGED) {
            lp.leftMargin = left;
        }
        if (top != UNCHANGED) {
            lp.topMargin = top;
        }
        if (right != UNCHANGED) {
            lp.rightMargin = right;
        }
        if (bot != UNCHANGED) {
            lp.bottomMargin = bot;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Set Size of a view {@link android.widget.AbsListView.LayoutParams} a new LayoutParams will be
     * created only when the view has none yet
     */
    public static void setListItemSize(View view, int width, int height) {
        // The cast throws ClassCastException if the view already holds another LayoutParams type.
        // Existing AbsListView params are never resized.
        AbsListView.LayoutParams lp =
                (AbsListView.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            // Here UNCHANGED falls back to MATCH_PARENT, while setSize falls back to WRAP_CONTENT.
            if (width == UNCHANGED) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (height == UNCHANGED) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }
    }

    /**
     * Make view2 beside view1, layout_toRightOf of view1 will be cleared
     *
     * @param view1 view on your left
     * @param view2 view on your right
     */
    public static void placeBeside(
            View view1, int view1RightMargin, View view2, int view2LeftMargin, int view2RightMargin) {
        // Both views must hold RelativeLayout.LayoutParams, and view1 needs an id for view2's
        // RIGHT_OF rule to anchor to. view1 gets view1RightMargin as its right margin. view2 gets
        // view2LeftMargin as its left margin and view2RightMargin as its right margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view1.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.rightMargin = view1RightMargin;
        lp.addRule(RelativeLayout.RIGHT_OF, View.NO_ID);
        view1.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) view2.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, view1.getId());
        lp.rightMargin = view2RightMargin;
        // A rule value of 0 removes the rule, so view2 is placed by RIGHT_OF instead of the
        // parent's left edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.leftMargin = view2LeftMargin;
        view2.setLayoutParams(lp);
    }

    /**
     * Check if the screen density is under hdpi (DENSITY_LOW or DENSITY_MEDIUM)
     *
     * @return true if the screen density is under hdpi
     */
    public static boolean isLowDensity() {
        // Only exact matches count: any other densityDpi, even one below 240, returns false.
        float density = screenMetrics.densityDpi;
        return density == DENSITY_LOW || density == DENSITY_MEDIUM;
    }

    /**
     * Get the status bar height for the given activity
     *
     * @param activity the current active activity
     * @return the satus bar height
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The status bar height is taken as the top edge of the decor view's visible display
        // frame.
        return rect.top;
    }

    /**
     * current screen's width
     */
    public static int getScreenWidth() {
        return screenMetrics.widthPixels;
    }

    /**
     * current screen's height ,maybe variable
     */
    public static int getScreenHeight() {
        return screenMetrics.heightPixels;
    }

    //获取 content 的高度
    public static int getContentHeight(Activity activity) {
        int statusBarHeight = getStatusBarHeight(activity);
        // Example: heightPixels 1920 and a status bar of 72 give 1848.
        return screenMetrics.heightPixels - statusBarHeight;
    }
}
