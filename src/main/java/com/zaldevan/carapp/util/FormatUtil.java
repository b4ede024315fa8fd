/*
 * Formats prices given in units of 万 as short strings that end in 万 or 元, and can shrink that
 * trailing unit character with a size span. toSpannable calls formatMoney, so both follow the same
 * rounding and separator rules. scaleToTwoDecimals stands apart and rounds half up rather than
 * down.
 */
package com.zaldevan.carapp.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 一网打尽一切无法归类的格式化需求
 */
public class FormatUtil {

    public static final int DECIMAL_PLACES = 2;
    /** 分割单元所用的分隔符 */
    public static final String SEPARATOR = ",";
    public static final float UNIT_SCALE = 1F;

    /** 格式化金额，并缩小末尾单位的字号 */
    public static Spannable toSpannable(float value, boolean isTrackingPrice) {
        // Going through Float.toString keeps the float's short decimal form, so 0.1F becomes 0.1
        // instead of 0.10000000149011612.
        String show = formatMoney(Double.parseDouble(Float.toString(value)));
        int smallSize = isTrackingPrice ? 6 : 10;
        SpannableString spannableString = new SpannableString(show);
        // The span covers only the last character, which formatMoney always makes the unit; the
        // size is in dip because the second argument is true.
        spannableString.setSpan(new AbsoluteSizeSpan(smallSize, true), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 对金额进行格式化
     *
     * @param value 待格式化的金额数字(万)
     * @return x万/x元
     */
    public static String formatMoney(double value) {
        NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);
        integerFormat.setRoundingMode(RoundingMode.FLOOR);
        String money = "";
        // Values of 1 or more stay in 万 with up to two decimals cut down, e.g. 12.345 gives
        // "12.34万". Smaller values, zero and negatives are multiplied by 10000 and shown as whole
        // 元, e.g. 0.35 gives "3500元".
        if (value >= UNIT_SCALE) {
            integerFormat.setMaximumFractionDigits(DECIMAL_PLACES);
            String formatMoney = integerFormat.format(value);
            // Grouping commas from the US format are stripped, so 12345.6 gives "12345.6万".
            money = formatMoney.replace(SEPARATOR, "") + "万";
        } else {
            integerFormat.setMaximumFractionDigits(0);
            String formatMoney = integerFormat.format(BigDecimal.valueOf(value).movePointRight(4));
            money = formatMoney.replace(SEPARATOR, "") + "元";
        }
        return money;
    }

    public static BigDecimal scaleToTwoDecimals(BigDecimal bigDecimal) {
        return bigDecimal.setScale(2, RoundingMode.HALF_UP);
    }
}
