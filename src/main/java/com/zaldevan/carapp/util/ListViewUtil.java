/*
 * Checks that a list position, after subtracting the header views, falls in the range 0 to
 * getCount() - 1; e.g. with two headers, position 1 is rejected.
 */
package com.zaldevan.carapp.util;

import android.widget.ListView;

public class ListViewUtil {

    public static boolean isItemPositionValid(ListView listview, int position) {
        return (position - listview.getHeaderViewsCount() < listview.getCount()
                && position - listview.getHeaderViewsCount() >= 0);
    }
}
