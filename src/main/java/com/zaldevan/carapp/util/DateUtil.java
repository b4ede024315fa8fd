/*
 * Answers time questions on epoch milliseconds, and turns a pair of UTC timestamp strings into a
 * localized "days" or "hours" label. The methods are independent and share only the constants
 * below.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.stringcache.ResourceStrings;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    private static final long DEFAULT_TIME_SPAN = 86400000L;
    private static final String DATE_FORMAT_PATTEN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Compares against one day in milliseconds. A time in the future gives a negative difference,
     * so it also counts as within range.
     */
    public static boolean isWithinLast24Hours(long time) {
        return System.currentTimeMillis() - time <= DEFAULT_TIME_SPAN;
    }

    /**
     * Both calendars use the default time zone, so two instants count as the same day only as seen
     * locally. All three fields must match, because the day of the month alone repeats every
     * month.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);

        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);

        return sameYear && sameMonth && sameDay;
    }

    /**
     * 返回两个时间的时间间隔,最少1HOUR
     * */
    @Nullable
    public static String formatTimeSpan(@Nullable String time1, @Nullable String time2) {
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return null;
        }
        Date startDate = FormatUtils.parseDate(time1, DATE_FORMAT_PATTEN);
        Date endDate = FormatUtils.parseDate(time2, DATE_FORMAT_PATTEN);
        // Input that cannot be parsed, or an end that is not after the start, gives null. Two
        // equal timestamps therefore produce no label.
        if (startDate == null || endDate == null || endDate.compareTo(startDate) <= 0) {
            return null;
        }

        // Whole days take priority. A 49-hour span truncates to 2 days and uses the day pattern. A
        // 90-minute span has 0 days and 1 hour, and a 20-minute span is raised to 1 hour.
        long diffInMillis = endDate.getTime() - startDate.getTime();
        long days = TimeUnit.MILLISECONDS.toDays(diffInMillis);
        if (days > 0) {
            return String.format(ResourceStrings.getInstance().getString(R.string.dayPatten),days);
        }

        long hours = TimeUnit.MILLISECONDS.toHours(diffInMillis);
        if (hours <= 1) {
            hours = 1;
        }
        return String.format(ResourceStrings.getInstance().getString(R.string.hourPatten), hours);
    }
}
