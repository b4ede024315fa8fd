package com.zaldevan.carapp.util;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化
 *
 */
public class FormatUtils {

    // default value
    public static final int defaultColor = -1;

    /**
     * <p> boolean to String
     *
     * @param value value
     * @return String
     */
    public static String booleanToString(boolean value) {
        return Boolean.toString(value);
    }

    /**
     * String to boolean
     *
     * @param value value
     * @return boolean
     */
    public static boolean parseBoolean(String value) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(value)) {
                // Only "true", in any letter case, gives true; every other string gives false.
                result = Boolean.valueOf(value);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * <p> int to String
     *
     * @param value value
     * @param defaultValue default value
     * @return String
     */
    public static String intToString(final int value, String defaultValue) {
        // Zero is always replaced by defaultValue, so a real 0 is never printed.
        return value == 0 ? defaultValue : Integer.toString(value);

    }

    /**
     * <p> 颜色值字符串 to 颜色
     *
     * @param value value
     * @return Integer
     */
    public static int parseColor(String value) {
        // -1 is 0xFFFFFFFF, opaque white, so a failed parse cannot be told apart from "#FFFFFF".
        int result = defaultColor;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Color.parseColor(value);
            }
        } catch (IllegalArgumentException e) {
            // exception will occur when value is not correctly formatted
        }
        return result;
    }

    /**
     * String to int
     *
     * @param value value
     * @return int
     */
    public static int parseInt(String value) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                // Null, empty, malformed and out-of-range input all give 0, the same as "0". For
                // example, "2147483648" and " 5" both give 0.
                result = Integer.valueOf(value);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * <p> long to String
     *
     * @param value value
     * @param defaultValue default value
     * @return String
     */
    public static String longToString(long value, String defaultValue) {
        return value == 0 ? defaultValue : Long.toString(value);
    }

    /**
     * String to long
     *
     * @param value value
     * @return long
     */
    public static long parseLong(String value) {
        long result = 0L;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Long.valueOf(value);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * <p> float to String
     *
     * @param value value
     * @param defaultValue default value
     * @return String
     */
    public static String floatToString(float value, String defaultValue) {
        return value == 0 ? defaultValue : Float.toString(value);
    }

    /**
     * String to float
     *
     * @param value value
     * @return float
     */
    public static float parseFloat(String value) {
        float result = 0.0f;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Float.valueOf(value);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * <p> double to String
     *
     * @param value value
     * @param defaultValue default value
     * @return String
     */
    public static String doubleToString(double value, String defaultValue) {
        return value == 0 ? defaultValue : Double.toString(value);
    }

    /**
     * String to double
     *
     * @param value value
     * @return double
     */
    public static double parseDouble(String value) {
        double result = 0.0;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Double.valueOf(value);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Date to String
     *
     * @param date date
     * @param pattern pattern
     * @return String
     */
    public static String formatDate(Date date, String pattern) {
        String result = "";
        if (date == null) {
            return result;
        }
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe, and it
        // uses the default locale. An invalid pattern throws here, outside the try, and reaches
        // the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            result = sdf.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * String to Date
     *
     * @param date date
     * @param pattern pattern
     * @return Date
     */
    public static Date parseDate(String date, String pattern) {
        Date dateValue = null;
        if (TextUtils.isEmpty(date)) {
            return dateValue;
        }
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Parsing is lenient by default and stops at the end of the pattern. A month of 13
            // rolls over into the next year, and trailing text such as a time is ignored.
            dateValue = sdf.parse(date);
        } catch (Exception e) {
        }

        return dateValue;
    }

    /**
     * 格式化数字字符串
     *
     * @param numberStr 数字格式字符串
     * @param format 格式
     * @return 数字字符串
     */
    public static String formatFloatString(String numberStr, String format) {
        String result = numberStr;
        try {
            // An unparseable numberStr becomes 0 first, so "abc" with "0.00" gives "0.00".
            // numberStr comes back unchanged only when the format is invalid. Float keeps about 7
            // digits: "12345678.9" gives "12345679.00".
            result = new DecimalFormat(format).format(FormatUtils.parseFloat(numberStr));
        } catch (IllegalArgumentException e) {
            // 格式应该是正确的，不会异常
        }
        return result;
    }

    /**
     * 格式化数字字符串
     *
     * @param numberStr 数字格式字符串
     * @param format 格式
     * @return 数字字符串
     */
    public static String formatDoubleString(String numberStr, String format) {
        String result = numberStr;
        try {
            // Same as formatFloatString but with double precision; unparseable input is still
            // formatted as 0.
            result = new DecimalFormat(format).format(FormatUtils.parseDouble(numberStr));
        } catch (IllegalArgumentException e) {
            // 格式应该是正确的，不会异常
        }
        return result;
    }

    /**
     * 转换时间字符串为中国日期显示格式
     *
     * @param timeStr 时间字符串
     * @return 日期字符串
     */
    public static String formatDateChinese(String timeStr) {
        String result = timeStr;
        // Input that does not start with a yyyy-MM-dd date is returned unchanged. Otherwise the
        // day is dropped and the month stays two digits.
        Date date = parseDate(timeStr, "yyyy-MM-dd");
        if (date != null) {
            result = formatDate(date, "yyyy年MM月");
        }

        return result;
    }

    /**
     * 转换时间字符串为指定显示格式
     *
     * @param timeStr 时间字符串
     * @return 指定转换后时间字符串
     */
    public static String reformatDate(String timeStr, final String format) {
        String result = timeStr;
        Date date = parseDate(timeStr, "yyyy-MM-dd");
        if (date != null) {
            result = formatDate(date, format);
        }
        return result;
    }

    /**
     * 对url编码解码，默认采用UTF-8，一般用于对服务端返回的url的解码
     *
     * @param url 待解码先，包含编码标识
     * @return 解code之后的url字符串
     */
    public static String decodeUrl(final @Nullable String url) {
        String result = url;
        if (url == null) {
            return result;
        }

        try {
            // A '+' becomes a space. A malformed '%' sequence throws IllegalArgumentException,
            // which is not caught here.
            result = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 对url编码，默认采用UTF-8，一般用于对客户端提交到服务端的url的编码
     *
     * @param url 待编码先，包含编码标识
     * @return 编code之后的url字符串
     */
    public static String encodeUrl(final @Nullable String url) {
        String result = url;
        if (url == null) {
            return result;
        }

        try {
            // The whole string is encoded, including ':' and '/', and spaces become '+'.
            result = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param dateStr 字符串的时间
     * @param format 组装时间的格式
     * @return 显示为x天x小时
     */
    public static String formatElapsedTime(final String dateStr, @NonNull final DateFormat format) {
        if (dateStr == null) {
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder();
        //秒级别的时间差
        long timeDuration;
        // 天数
        long leftDay;
        //小时
        long leftHour;
        Date startDate = new Date();
        Date currentDate = new Date();
        try {
            // If parsing fails, startDate keeps the instant taken just before currentDate, so the
            // result is "0小时".
            startDate = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeDuration = (currentDate.getTime() - startDate.getTime()) / 1000;
        //绝对值
        timeDuration = Math.abs(timeDuration);
        leftDay = timeDuration / (24 * 3600);
        // 90000 seconds gives 1 day 1 hour, "1天1小时". 7200 seconds gives "2小时" with the day part
        // left out. Minutes are truncated.
        leftHour = (timeDuration % (24 * 3600)) / 3600;

        if (leftDay > 0) {
            stringBuilder.append(leftDay).append("天");
        }
        stringBuilder.append(leftHour).append("小时");
        return stringBuilder.toString();
    }

    /**
     * 格式化字符串中的小数至两位
     * @param value 待格式化的字符串
     * @return 格式化后的字符串
     */
    public static final String formatDecimalString(@NonNull String value) {
        return formatFloatString(value, "0.00");
    }

    /**
     * double转字符串，值为0时返回"0.00"
     * @param value 待转换的值
     * @return 转换后的字符串
     */
    public static final String formatDecimalValue(@NonNull double value) {
        // Only zero gets two decimals. Other values use Double.toString, so 1.5 gives "1.5" and
        // 1.0E7 gives "1.0E7".
        return doubleToString(value, "0.00");
    }

    /**
     * 据时间格式返回指定字符串的long型时间戳，不能解析的默认返回Integer最小值
     * @param value 待解析的字符串
     * @param format 时间格式
     * @return 解析后的long型时间戳
     */
    public static long parseTimestamp(String value, @NonNull DateFormat format) {
        if (!TextUtils.isEmpty(value)) {
            try {
                Date date = format.parse(value);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Failure returns Integer.MIN_VALUE widened to long, not Long.MIN_VALUE, so callers must
        // compare against that value.
        return Integer.MIN_VALUE;
    }

    /**
     * 返回格式化的字符串，模式 0.00万
     *
     * @param value 带格式化的数字值
     * @return 格式化的字符串
     */
    public static String formatWan(String value) {
        // "12.3" gives "12.30万", and unparseable input gives "0.00万".
        return String.format("%1$s万", formatDecimalString(value));
    }

    /**
     * 万公里格式
     * @param value 待格式化的字符串
     * @return 格式化后的字符串
     */
    public static String formatWanKilometers(String value) {
        // The value is inserted as given, with no rounding.
        return String.format("%1$s万公里", value);
    }
    /**
     * 返回格式化的字符串
     * 如果大于等于100万格式为整数，例：999万
     * 小于100万格式为两位小数，例：99.90万
     *
     * @param value 带格式化的数字值
     * @return 格式化的字符串
     */
    public static String formatWanValue(double value) {

        // 150.6 gives "151万". A value just under 100 can round up in the two-decimal branch:
        // 99.999 gives "100.00万".
        if (value >= 100) {
            return String.format("%1$s万", formatFloatString(String.valueOf(value), "0"));
        }

        return FormatUtils.formatWan(String.valueOf(value));
    }
}
