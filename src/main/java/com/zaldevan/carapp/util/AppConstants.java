/*
 * Holds shared string, number and format constants as public static final fields with no
 * behaviour. The format strings are built from the unit constants when the class is initialised,
 * so changing a unit also changes the matching format.
 */
package com.zaldevan.carapp.util;

public class AppConstants {

    /**
     * In this date pattern the T and Z are quoted, so both are written as literal characters and
     * no time-zone offset is produced or parsed.
     */
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String TEN_THOUSAND_UNIT = "万";

    public static final String YUAN_UNIT = "元";

    public static final String ITEM_UNIT = "项";

    public static final String TEN_THOUSAND_KM = "万公里";

    public static final String YEAR_UNIT = "年";

    public static final String LITER_UNIT = "L";

    public static final String DATE_FORMAT_CN = "yyyy年MM月dd日";

    public static final String ZERO_PRICE = "0.00";

    public static final String ZERO_STRING = "0";

    public static final String DASH = "-";

    public static final String TRUE_STRING = "true";

    public static final String FALSE_STRING = "false";

    public static final float MAX_PRICE = 9999.99f;

    /**
     * The positional %1$s takes the first format argument as text, e.g.
     * String.format(TEN_THOUSAND_FORMAT, "1.5") gives 1.5 followed by TEN_THOUSAND_UNIT.
     */
    public static final String TEN_THOUSAND_FORMAT = "%1$s" + TEN_THOUSAND_UNIT;

    public static final String TEN_THOUSAND_KM_FORMAT = "%1$s" + TEN_THOUSAND_KM;

    public static final String ONE_STRING = "1";

    public static final double MAX_DISPLAY_DOUBLE = 99.99;

    public static final String PRIVACY_URL = "http://m.carmarket.example/privacy?";

    public static final int INVALID_INT = -1;

    public static final int DEFAULT_PAGE_SIZE = 20;

    public static final int ZERO_INT = 0;

    public static final String COMMA = ",";

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static final String HASH_SYMBOL = "#";

    public static final String ZERO_TEXT = "0";

    public static final String ONE_TEXT = "1";
}
