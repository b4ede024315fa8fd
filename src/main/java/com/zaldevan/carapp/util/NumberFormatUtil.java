package com.zaldevan.carapp.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字格式化
 */
public class NumberFormatUtil {

    /**
     * 价格最多保留两位小数, 去掉末尾的0: 12.50 gives "12.5", 8.0 gives "8"
     */
    public static String formatPrice(double price) {
        return new DecimalFormat("0.##").format(price);
    }

    /**
     * 去掉小数末尾多余的0: "12.0" gives "12". Text that is not a number comes back unchanged.
     */
    public static String normalizeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
