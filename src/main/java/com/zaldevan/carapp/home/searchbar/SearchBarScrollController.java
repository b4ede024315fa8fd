/*
 * Restyles the home page header as the page scrolls. bindViews reads colors and icons, finds the
 * header views and installs a listener on the scroll container. On each scroll event the vertical
 * offset becomes a fraction from 0 to 1 of a threshold dimension, and that one fraction drives the
 * container background, the city background alpha, the search bar tint and the title line color.
 * The views are found only in bindViews, so the update methods need it to have run first.
 */
package com.zaldevan.carapp.home.searchbar;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.search.SearchOption;
import com.zaldevan.carapp.util.ColorUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.ObservableScrollView;

/**
 * 搜索框跟随的移动
 */
public class SearchBarScrollController {
    private Drawable searchIcon;
    private Drawable searchIconWhite;
    private View searchContainer;
    private TextView cityView;
    private TextView searchBar;
    private View titleLine;
    private int titleLineColor;
    private int searchBarBg;
    private static final float SCROLL_RANGE_RATIO = 0.9f;
    private int whiteColor;

    /**
     * Reads the colors and views once. It must run before any scroll callback uses them.
     */
    public void bindViews(View v) {
        Resources resources = v.getResources();
        // Kept final so the anonymous scroll listener can capture it. It is the scroll distance in
        // pixels over which the header finishes its change.
        final int scrollThreshold = resources.getDimensionPixelOffset
                (R.dimen.home_search_bar_scroll_threshold);
        // slideStartBg is the container color at the top of the page and slideBg the color at or
        // beyond the threshold.
        final int slideBg = resources.getColor(R.color.home_search_bar_container_slide_bg);
        final int slideStartBg =
                resources.getColor(R.color.home_search_bar_container_slide_start_bg);
        searchBarBg = resources.getColor(R.color.home_search_bar_bg);
        titleLineColor = resources.getColor(R.color.black_15);
        whiteColor = resources.getColor(R.color.white);

        searchIcon = resources.getDrawable(R.drawable.search_26_46);
        // A drawable starts with empty bounds, so each icon gets its intrinsic size here before it
        // can be drawn.
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());

        searchIconWhite = resources.getDrawable(R.drawable.search_white);
        searchIconWhite.setBounds(0, 0, searchIconWhite.getIntrinsicWidth(), searchIconWhite
                .getIntrinsicHeight());

        searchContainer = v.findViewById(R.id.home_search_container);
        cityView = (TextView) v.findViewById(R.id.home_header_city);
        searchBar = (TextView) v.findViewById(R.id.search_bar);
        titleLine = v.findViewById(R.id.home_title_line);

        // A tap only logs an event and posts a SearchOption through EventDispatcher; this
        // controller opens nothing itself.
        searchBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatisticUtils.logEvent("home_search");
                EventDispatcher.post(new SearchOption(true, "index_search"));
            }
        });

        ObservableScrollView scrollView = (ObservableScrollView) v
                .findViewById(R.id.scroll_container);

        scrollView.setOnScrollSearchBarListener(new ObservableScrollView.OnScrollSearchBarListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                float fraction;
                // Holding the threshold as a float makes the next division floating point, so 100
                // / 200 gives 0.5 rather than the integer 0.
                float scrollRange = scrollThreshold;
                // The fraction is the scroll offset over the threshold, clamped to 0..1. For
                // example, a threshold of 200 px with t = 100 gives 0.5, and negative overscroll
                // gives 0.
                fraction = t / scrollRange;
                if (fraction < 0) {
                    fraction = 0f;
                } else if (fraction > 1.0f) {
                    fraction = 1.0f;
                }

                int color = ColorUtils.evaluate(fraction, slideStartBg, slideBg);
                searchContainer.setBackgroundColor(color);

                updateCityAlpha(fraction);
                updateSearchBarTint(fraction);
                updateSearchBarTint(fraction);
                updateTitleLine(fraction);
            }
        });
    }

    /**
     * Public and callable apart from scrolling, but titleLine is found only in bindViews.
     */
    public void updateTitleLine(float fraction) {
        // A color int of 0 is fully transparent, so the line starts invisible at the top and
        // reaches titleLineColor at the threshold.
        int color = ColorUtils.evaluate(fraction, 0, titleLineColor);
        titleLine.setBackgroundColor(color);
    }

    private void updateCityAlpha(float fraction) {
//        city字体恒定显示
        Drawable cityBackground = cityView.getBackground();
        // The city background fades twice as fast as the scroll. Fraction 0.25 gives 127, and 0.5
        // or more gives 0.
        int cityIconAlpha = (int) ((1 - 2 * fraction) * 255);
        // Any fraction above 0.5 makes the value negative, so the lower clamp is the one that
        // takes effect during scrolling.
        if (cityIconAlpha < 0) {
            cityIconAlpha = 0;
        } else if (cityIconAlpha > 255) {
            cityIconAlpha = 255;
        }
        cityBackground.setAlpha(cityIconAlpha);
    }

    private void updateSearchBarTint(float fraction) {
        Drawable background = searchBar.getBackground();
        // At fraction 1 the filter color is white, and multiplying by white leaves the
        // background's own colors as they are.
        int finalColor = ColorUtils.evaluate(fraction, searchBarBg, whiteColor);
        // MULTIPLY scales the background's own colors by finalColor rather than replacing them.
        background.setColorFilter(new PorterDuffColorFilter(finalColor, PorterDuff.Mode.MULTIPLY));
    }
}
