/*
 * Chooses the notice text for a car count. At or above 2000 cars it returns a fixed string;
 * otherwise it fills the count into a string resource and parses the result as HTML.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.support.annotation.NonNull;
import android.text.Html;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

public class FilterNotice {

    /**
     * Both strings are read once, when the class is first loaded.
     */
    private static final String cityNoticeFormat
            = DisplayUtils.getString(R.string.list_filter_city);
    private static final String massCarNotice
            = DisplayUtils.getString(R.string.list_filter_mass_car_notice);
    private static final int MASS_CAR_COUNT_LIMIT = 2000;

    @NonNull
    public static CharSequence buildNoticeText(int carCount) {
        CharSequence notice;
        // Example: a count of 1999 gives the formatted HTML notice, and 2000 gives the fixed
        // notice.
        if (carCount >= MASS_CAR_COUNT_LIMIT) {
            notice = massCarNotice;
        } else {
            notice = Html.fromHtml(String.format(cityNoticeFormat, carCount));
        }
        return notice;
    }

}
