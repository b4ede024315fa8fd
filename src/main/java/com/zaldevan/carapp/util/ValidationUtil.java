/*
 * Static checks for list contents, phone numbers and short codes, plus small value helpers. Each
 * string check returns false for null or empty input before applying its regex, and String.matches
 * requires the whole string to match.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.model.ValidatableModel;

import java.util.Iterator;
import java.util.List;

public class ValidationUtil {
    /**
     * Ten digits grouped 3-3-4 or 4-3-3 with optional hyphens, for example 123-456-7890 or
     * 1234567890.
     */
    private static final String PHONE_PATTERN = "^(\\d{3}-?\\d{3}-?\\d{4}|\\d{4}-?\\d{3}-?\\d{3})$";
    /**
     * Eleven digits: a three-digit prefix from the listed ranges, then eight more. 13812345678
     * passes and 12012345678 does not.
     */
    private static final String MOBILE_PATTERN = "^((13[0-9])|(14[579])|(15[0-35-9])|(166)|(17[0135-8])|(18[0-9])|(19[89]))\\d{8}$";
    private static final String FOUR_DIGIT_PATTERN = "^[0-9]{4}$";
    /**
     * Underscore and hyphen are accepted alongside letters and digits.
     */
    private static final String ALPHANUMERIC_PATTERN = "^[a-zA-Z0-9_-]+$";
    private static final String TEST_MOBILE = "14412345678";
    private static final float MAX_VALUE = 9999.99f;

    /**
     * Removes null entries and models whose checkModelDataVaild returns false, in place through
     * the iterator, so the list must support removal. A null list is ignored.
     */
    public static void removeInvalidModels(@Nullable List<? extends ValidatableModel> list) {
        if (list != null) {
            Iterator<? extends ValidatableModel> it = list.iterator();
            while (it.hasNext()) {
                ValidatableModel model = it.next();
                if (model == null || !model.checkModelDataVaild()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * TEST_MOBILE starts with 144, which the 14[579] branch excludes, so it passes only through
     * the DeviceInfo check below.
     */
    public static boolean isMobileNumber(@Nullable String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        //测试号码在此条件下直接视为有效
        if (!DeviceInfo.getInstance().isSupported() && TextUtils.equals(TEST_MOBILE, str)) {
            return true;
        }
        return str.matches(MOBILE_PATTERN);
    }

    /**
     * 固话
     */
    public static boolean isPhoneNumber(@Nullable String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches(PHONE_PATTERN);
    }

    /**
     * A null list gives false, while an empty list gives true because it holds no null element.
     */
    public static boolean isAllNonNull(@Nullable List list) {
        if (list != null) {
            for (Object obj : list) {
                if (obj == null) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * True only for a list with at least one element; null or empty gives false.
     */
    public static boolean isNotEmpty(@Nullable List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * "0123" passes, while "123" and "12345" fail.
     */
    public static boolean isFourDigits(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        return string.matches(FOUR_DIGIT_PATTERN);
    }

    public static boolean isAlphanumeric(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        return string.matches(ALPHANUMERIC_PATTERN);
    }

    /**
     * Caps only the upper end. Negative values pass through, and NaN is returned unchanged because
     * the comparison is false.
     */
    public static float clampToMax(float value) {
        return value > MAX_VALUE ? MAX_VALUE : value;
    }

    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }
}
