/*
 * Compares dotted version strings section by section as integers, and turns a marked span of
 * update text into an HTML link. Both methods are static and keep no state.
 */
package com.zaldevan.carapp.business.update;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class VersionUtils {

    /**
     * 带有.的纯数字版本比较函数。
     * <p/>
     * v1大于v2返回正数，小于返回负数，相等返回0。
     * 如果不能解析为数值型，则按照字符串方式进行对比。
     */
    public static int compareVersion(@NonNull String v1, @NonNull String v2) {
        // Empty input falls back to case-insensitive string order, so "" sorts before any
        // non-empty version.
        if (v1.isEmpty() || v2.isEmpty()) {
            return v1.compareToIgnoreCase(v2);
        }
        String[] version1 = v1.split("\\.");
        String[] version2 = v2.split("\\.");
        int minSize = Math.min(version1.length, version2.length);

        try {
            for (int i = 0; i < minSize; i++) {
                int v1SectionValue = Integer.parseInt(version1[i]);
                int v2SectionValue = Integer.parseInt(version2[i]);
                if (v1SectionValue != v2SectionValue) {
                    // Returns the difference, not just its sign: "1.10" against "1.9" gives 10 - 9
                    // = 1.
                    return v1SectionValue - v2SectionValue;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric section met before any difference switches to comparing the whole
            // strings. For example, "1.2b" against "1.2" gives a positive result.
            return v1.compareToIgnoreCase(v2);
        }

        if (version1.length == version2.length) {
            return 0; //如果完全相等，则返回0
        }

        String[] tmpVersion = version1.length > version2.length ? version1 : version2;
        // 较长的一方是v2时，结果取反
        int sign = version1.length > version2.length ? 1 : -1;

        for (int i = minSize; i < tmpVersion.length; i++) {
            try {
                int v1SectionValue = Integer.parseInt(tmpVersion[i]);
                //因为前面的部分是完全相等的，所以，这部分只需要检测另一个部分中是否包含非0的数字部分，
                // 能找到直接返回比较结果
                if (v1SectionValue != 0) {
                    return sign * v1SectionValue;
                }
            } catch (NumberFormatException e) {
                return v1.compareToIgnoreCase(v2);
            }
        }

        return 0;
    }

    /**
     * Replaces the first <...> span with an anchor to textLink and drops the brackets, so "Tap
     * <here> now" becomes Tap <a href="L">here</a> now. With an empty link, no '<', or no '>'
     * after it, text comes back unchanged.
     */
    public static String linkify(@NonNull String text, @Nullable String textLink) {
        if (!TextUtils.isEmpty(textLink)) {
            int start = text.indexOf('<');
            if (start >= 0) {
                int end = text.indexOf('>', start);
                if (end >= 0) {
                    text = new StringBuilder()
                            .append(text.substring(0, start))
                            .append("<a href=\"")
                            .append(textLink)
                            .append("\">")
                            .append(text.substring(start + 1, end))
                            .append("</a>")
                            .append(text.substring(end + 1))
                            .toString();
                }
            }
        }

        return text;
    }
}
