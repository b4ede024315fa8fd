/*
 * Stores the recommend schedule in ConfPrefs and answers time questions against an estimated
 * server clock. saveServerDelta records how far the server clock is ahead of or behind the device
 * clock. getServerTime adds that offset to the device time and caches the result under
 * KEY_RESPONSE_DATE, and the reset methods later read it back with cache set to true. Two stored
 * instants define the schedule: the countdown start and the recommend show time, with the
 * countdown window running from the first up to the second. The schedule methods turn these into
 * AlarmManager broadcasts to HomeZDRecommendManager's receiver, converting server time back to
 * device time first.
 */
package com.zaldevan.carapp.zdrecommend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaldevan.carapp.home.hcrecommend.HomeZDRecommendManager;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class RecommendTimeHelper {
    public static final String TIME_ZONE_ID = "GMT+8";
    public static final String KEY_COUNT_DOWN_TIME = "prefs_key_count_down_time";
    public static final String KEY_SHOW_RECOMMEND_TIME = "prefs_key_show_recommend_time";
    public static final String KEY_RESPONSE_DATE = "prefs_response_date_key";
    public static final String KEY_RESPONSE_DELTA = "prefs_response_delta_key";
    public static final String KEY_SHOW_HOUR = "prefs_show_recommend_time_hour";
    public static final String KEY_SHOW_HOUR_MINUTE = "prefs_show_recommend_time_hour_minute";
    public static final String KEY_SHOW_AM_PM = "prefs_show_recommend_time_am_pm";

    /**
     * 获取服务器当前的时间
     *
     * @param cache 是否直接读取缓存的服务器时间
     * @return 服务器当前时间
     */
    public static long getServerTime(boolean cache) {
        long time;
        if (cache) {
            time = ConfPrefs.getLong(CarApp.getInstance(), KEY_RESPONSE_DATE);
        } else {
            TimeZone timeZone1 = TimeZone.getTimeZone(TIME_ZONE_ID);
            Calendar calendar1 = Calendar.getInstance(timeZone1);
            calendar1.setTime(calendar1.getTime());
            // The delta is server time minus device time, in ms, as saved by saveServerDelta. For
            // example, a device time of 12:00:00.000 with a delta of 1500 yields 12:00:01.500.
            int delta = ConfPrefs.getInt(KEY_RESPONSE_DELTA);
            calendar1.add(Calendar.MILLISECOND, delta);
            time = calendar1.getTimeInMillis();
            // Each uncached read writes the same key that saveServerDate and the cached branch
            // use.
            ConfPrefs.putLong(KEY_RESPONSE_DATE, time);
        }
        return time;
    }

    /**
     * Returned as a long, but saveServerDelta stores it as an int.
     */
    public static long getServerDelta() {
        return ConfPrefs.getInt(KEY_RESPONSE_DELTA);
    }

    public static boolean isInCountDown(long serverTime) {
        long countDownTime = getCountDownTime();
        long showRecommendTime = getShowRecommendTime();
        LogUtil.log("count_down_view curTime=" + serverTime + ",,,,countDownTime=" + countDownTime);
        // True when countDownTime <= serverTime < showRecommendTime. With a start of 1000 and a
        // show time of 5000, 1000 is inside and 5000 is not.
        return (serverTime >= countDownTime && serverTime < showRecommendTime);
    }

    public static boolean isSameDate(long serverTime) {
        // 将年月日统一，只比较一天内的时刻
        Calendar source = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
        source.setTimeInMillis(serverTime);
        source.set(Calendar.YEAR, 1970);
        source.set(Calendar.MONTH, 1);
        source.set(Calendar.DAY_OF_MONTH, 1);
        long mCurrentDateTime = source.getTimeInMillis();
        long countDownTime = getCountDownTime();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
        calendar.setTimeInMillis(countDownTime);
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // True when the server's time of day is at or after the countdown start's time of day,
        // both read in the fixed GMT+8 zone. For example, 20:05 against 20:00 gives true, and
        // 19:59 gives false.
        return !(mCurrentDateTime < calendar.getTimeInMillis());
    }

    public static long getRemainingCountDown(long serverTime) {
        long showRecommendTime = getShowRecommendTime();
        // A show time that has already passed is clamped to 0, never negative, and
        // resetRecommendAlarm treats 0 as nothing to schedule.
        if (showRecommendTime < serverTime) {
            return 0;
        }
        return showRecommendTime - serverTime;
    }

    /**
     * Rebuilds the same receiver, action and request code 1 that scheduleCountDownAlarm uses, so
     * the PendingIntent matches and the pending alarm is removed.
     */
    public static void cancelCountDownAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) CarApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(CarApp.getInstance(), HomeZDRecommendManager.AlarmBroadcastReceiver.class);
        intent.setAction("com.zaldevan.carapp.action_refresh_home_count_down");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CarApp.getInstance(),
                1, intent, 0);
        mAlarmManager.cancel(pendingIntent);
    }


    /**
     * Matches scheduleRecommendAlarm's receiver, action and request code 0, so only that alarm is
     * cancelled.
     */
    public static void cancelRecommendAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) CarApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(CarApp.getInstance(), HomeZDRecommendManager.AlarmBroadcastReceiver.class);
        intent.setAction("com.zaldevan.carapp.action_get_recommend_cars");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CarApp.getInstance(),
                0, intent, 0);
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * The epoch ms, on the server clock, at which the countdown window opens.
     */
    public static void saveCountDownTime(long time) {
        ConfPrefs.putLong(KEY_COUNT_DOWN_TIME, time);
    }

    /**
     * The epoch ms, on the server clock, at which recommendations show; this also closes the
     * countdown window.
     */
    public static void saveShowRecommendTime(long time) {
        ConfPrefs.putLong(KEY_SHOW_RECOMMEND_TIME, time);
    }

    public static long getCountDownTime() {
        long countDownTime = ConfPrefs.getLong(KEY_COUNT_DOWN_TIME);
        return countDownTime;
    }


    public static long getShowRecommendTime() {
        long showRecommendTime = ConfPrefs.getLong(KEY_SHOW_RECOMMEND_TIME);
        return showRecommendTime;
    }


    public static void saveShowHour(int HOUR) {
        ConfPrefs.putInt(KEY_SHOW_HOUR, HOUR);
    }

    public static int getShowHour() {
        int hour = ConfPrefs.getInt(KEY_SHOW_HOUR);
        return hour;
    }

    /**
     * Cancelling first also clears a stale alarm when the show time has passed and nothing is
     * rescheduled.
     */
    public static void resetRecommendAlarm() {
        cancelRecommendAlarm();
        long serverTime = getServerTime(true);
        long showTime = getRemainingCountDown(serverTime);
        if (showTime > 0) {
            scheduleRecommendAlarm(serverTime, showTime);
        }
    }

    public static void resetCountDownAlarm() {
        cancelCountDownAlarm();
        long serverTime = getServerTime(true);
        long countDownTime = getCountDownTime();
        // Milliseconds until the countdown starts. A value of 0 or less means it has already
        // started, so no alarm is set.
        long mills = countDownTime - serverTime;
        if (mills > 0) {
            scheduleCountDownAlarm(serverTime, mills);
        }
    }

    public static void scheduleCountDownAlarm(long serverTime, long afterTime) {
        Intent intent = new Intent(CarApp.getInstance(), HomeZDRecommendManager.AlarmBroadcastReceiver.class);
        intent.setAction("com.zaldevan.carapp.action_refresh_home_count_down");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CarApp.getInstance(),
                1, intent, 0);
        // Schedule the alarm!
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));

        // Converts the server-clock target back to device time by subtracting the delta. With a
        // delta of 2000 and a target of 12:00:10 server time, the alarm fires at 12:00:08 device
        // time.
        long time = serverTime + afterTime - getServerDelta();
        // Only targets still in the future on the device clock are scheduled; a target at or
        // before now leaves no alarm.
        if (calendar.getTimeInMillis() < time) {
            AlarmManager am = (AlarmManager) CarApp.getInstance().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static void scheduleRecommendAlarm(long serverTime, long afterTime) {
        Intent intent = new Intent(CarApp.getInstance(), HomeZDRecommendManager.AlarmBroadcastReceiver.class);
        intent.setAction("com.zaldevan.carapp.action_get_recommend_cars");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CarApp.getInstance(),
                0, intent, 0);
        // Schedule the alarm!
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
        long time = serverTime + afterTime - getServerDelta();
        if (calendar.getTimeInMillis() < time) {
            AlarmManager am = (AlarmManager) CarApp.getInstance().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static void saveServerDelta(long responseDate) {
        TimeZone timeZone = TimeZone.getTimeZone(TIME_ZONE_ID);
        Calendar instance = Calendar.getInstance(timeZone);
        // A responseDate of 0 stores a delta of 0, so later server-time reads equal the device
        // clock.
        if (responseDate == 0) {
            ConfPrefs.putInt(KEY_RESPONSE_DELTA, 0);
        } else {
            // The difference is narrowed to int, so it stays exact only within about ±24.8 days
            // (2^31 ms).
            ConfPrefs.putInt(KEY_RESPONSE_DELTA, (int) (responseDate - instance.getTimeInMillis()));
        }
    }

    /**
     * Writes the raw server time under the key that getServerTime(true) reads.
     */
    public static void saveServerDate(long responseDate) {
        ConfPrefs.putLong(CarApp.getInstance(), KEY_RESPONSE_DATE, responseDate);
    }

    public static void saveShowTimeMinute(String minute) {
        ConfPrefs.putString(KEY_SHOW_HOUR_MINUTE, minute);
    }

    public static String getShowTimeMinute() {
        return ConfPrefs.getString(KEY_SHOW_HOUR_MINUTE);
    }

    public static void saveShowAmPm(String amPm) {
        ConfPrefs.putString(KEY_SHOW_AM_PM, amPm);
    }

    public static String getShowAmPm() {
        return ConfPrefs.getString(KEY_SHOW_AM_PM);
    }
}
