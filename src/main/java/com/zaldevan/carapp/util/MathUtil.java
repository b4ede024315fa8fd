/*
 * Runs double and float arithmetic through BigDecimal built from each value's shortest decimal
 * string, so results follow the printed values rather than the binary ones. Also formats floats as
 * text.
 */
package com.zaldevan.carapp.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtil {
    private static final int DEFAULT_SCALE = 10;

    /**
     * add(0.1, 0.2) returns 0.3, where plain double addition gives 0.30000000000000004. NaN or
     * infinite arguments make the BigDecimal constructor throw NumberFormatException, as in every
     * method here.
     */
    public static double add(double d1, double d2) {
        BigDecimal bg1 = new BigDecimal(Double.toString(d1));
        BigDecimal bg2 = new BigDecimal(Double.toString(d2));
        return bg1.add(bg2).doubleValue();
    }

    public static double subtract(double d1, double d2) {
        BigDecimal bg1 = new BigDecimal(Double.toString(d1));
        BigDecimal bg2 = new BigDecimal(Double.toString(d2));
        return bg1.subtract(bg2).doubleValue();
    }

    public static float subtractFloat(float v1, float v2) {
        BigDecimal bg1 = new BigDecimal(Float.toString(v1));
        BigDecimal bg2 = new BigDecimal(Float.toString(v2));
        return bg1.subtract(bg2).floatValue();
    }

    public static double multiply(double d1, double d2) {
        BigDecimal bg1 = new BigDecimal(Double.toString(d1));
        BigDecimal bg2 = new BigDecimal(Double.toString(d2));
        return bg1.multiply(bg2).doubleValue();
    }

    public static double divide(double d1, double d2) {
        return divide(d1, d2, DEFAULT_SCALE);
    }

    /**
     * Rounds the quotient half-up to scale decimal places before converting back. divide(1, 3)
     * gives 0.3333333333 with the default scale of 10, and divide(2, 3, 2) gives 0.67. A zero
     * divisor throws ArithmeticException.
     */
    public static double divide(double d1, double d2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal bg1 = new BigDecimal(Double.toString(d1));
        BigDecimal bg2 = new BigDecimal(Double.toString(d2));
        return bg1.divide(bg2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formatNumber(float value, String format) {
        // The plain "0" pattern truncates toward zero, so 2.7f gives "2", where DecimalFormat("0")
        // would round it to "3". Other patterns use DecimalFormat's default half-even rounding.
        if (format.equals("0")) {
            return "" + (int)value;
        }

        java.text.DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }
}
