/*
 * Represents one bookable two-hour inspection slot on today, tomorrow or the day after.
 * createItems builds the full list from the current hour. Each constructor turns its day offset
 * and start hour into a Calendar fixed at creation time, and toString and isMoreThanOneHourAway
 * both read that Calendar. The selected flag is the only state that changes after construction.
 */
package com.zaldevan.carapp.business.selladditional;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 可预约的时间单元。
 */
public class InspectTimeItem {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Six two-hour slots. Slot i starts at hour 8 + 2i, so index 3 starts at 14.
     */
    private static final String[] TIME_SLOTS = {"08:00-10:00", "10:00-12:00",
            "12:00-14:00", "14:00-16:00", "16:00-18:00", "18:00-20:00"};

    private static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Each day offset is also the number of days that buildCalendar adds to the current date.
     */
    static final int DAY_TODAY = 0;

    static final int DAY_TOMORROW = 1;

    static final int DAY_AFTER_TOMORROW = 2;

    private int dayOffset;

    private boolean available;

    private boolean selected = false;

    private String timeSlotLabel;

    private int hour;

    @NonNull
    private Calendar calendar;

    @IntDef({DAY_TODAY, DAY_TOMORROW, DAY_AFTER_TOMORROW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface INSPECT_DATE_ENUM {
    }

    /**
     * The calendar is built last because buildCalendar reads the dayOffset and hour set just
     * above.
     */
    public InspectTimeItem(int dayOffset, boolean available, String label, int hour) {
        this.dayOffset = dayOffset;
        this.available = available;
        this.timeSlotLabel = label;
        this.hour = hour;
        calendar = buildCalendar();
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTimeSlotLabel() {
        return timeSlotLabel;
    }

    public int getHour() {
        return hour;
    }

    /**
     * From hour 17 onward, today is skipped and tomorrow plus the day after are offered, all
     * available. Before that, today and tomorrow are offered, and a today slot is available only
     * if its start hour is greater than the current hour plus one. At 13:40, nextHour is 14, so
     * the 14:00 slot is unavailable and 16:00 is available. Items alternate day by day within each
     * slot, 12 in total.
     */
    @NonNull
    public static List<InspectTimeItem> createItems() {
        List<InspectTimeItem> res = new ArrayList<>();
        int hour = new Date().getHours();
        int nextHour = hour + 1;
        if (hour >= 17) {
            for (int i = 0; i < TIME_SLOTS.length; i++) {
                int startTime = 8 + i * 2;
                String label = TIME_SLOTS[i];
                res.add(new InspectTimeItem(DAY_TOMORROW, true, label, startTime));
                res.add(new InspectTimeItem(DAY_AFTER_TOMORROW, true, label, startTime));
            }
        } else {
            for (int i = 0; i < TIME_SLOTS.length; i++) {
                int startHour = 8 + i * 2;
                String label = TIME_SLOTS[i];
                res.add(new InspectTimeItem(DAY_TODAY, startHour > nextHour, label, startHour));
                res.add(new InspectTimeItem(DAY_TOMORROW, true, label, startHour));
            }
        }
        return res;
    }

    /**
     * True only when the slot starts strictly more than 3,600,000 ms after now. The slot time was
     * fixed when the item was built.
     */
    public boolean isMoreThanOneHourAway() {
        long millis = getCalendar().getTimeInMillis();
        return millis - System.currentTimeMillis() > ONE_HOUR_MILLIS;
    }

    /**
     * An offset outside the three constants falls back to the today label.
     */
    public static String getDayLabel(int dayOffset) {
        String res;
        switch (dayOffset) {
            case DAY_TODAY:
                res = DisplayUtils.getString(R.string.today);
                break;
            case DAY_TOMORROW:
                res = DisplayUtils.getString(R.string.tomorrow);
                break;
            case DAY_AFTER_TOMORROW:
                res = DisplayUtils.getString(R.string.day_after_tomorrow);
                break;
            default:
                res = DisplayUtils.getString(R.string.today);
                break;
        }
        return res;
    }

    @Override
    public String toString() {
        return FormatUtils.formatDate(calendar.getTime(), DATE_FORMAT);
    }

    @NonNull
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Starts from the current moment, moves the date forward by the offset, then sets the hour and
     * zeroes the minutes and seconds. Offset 1 with hour 10 gives tomorrow at 10:00:00.
     * Calendar.add carries over month and year ends.
     */
    private Calendar buildCalendar() {
        Calendar calendar = new GregorianCalendar();
        int hour = getHour();
        if (getDayOffset() == DAY_TOMORROW) {
            calendar.add(Calendar.DATE, 1);
        } else if (getDayOffset() == DAY_AFTER_TOMORROW) {
            calendar.add(Calendar.DATE, 2);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }
}
