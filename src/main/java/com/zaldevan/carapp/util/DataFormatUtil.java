/*
 * Turns byte counts into readable sizes and computes hex digests of strings or byte arrays. Both
 * MD5 helpers delegate to digestToHex, and nullToEmpty maps null to an empty string.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 数据格式化工具类
 */
public class DataFormatUtil {
    private static final String UNIT_PREFIXES = "KMGTPE";

    public static String formatFileSize(long value) {
        // Values below 1024, including negative ones, are returned as plain bytes, so exp below is
        // at least 1.
        if (value < 1024) {
            return value + " B";
        }
        // exp counts whole 1024 steps in value and indexes UNIT_PREFIXES from 1. For example, 1536
        // gives exp 1, result 1.5 and "1.5KB", and even Long.MAX_VALUE only reaches exp 6, the
        // last prefix.
        final int exp = (int) (Math.log(value) / Math.log(1024f));
        final double result = value / Math.pow(1024f, exp);

        final char prefix = UNIT_PREFIXES.charAt(exp - 1);

        return String.format(Locale.US, "%.1f%cB", result, prefix);
    }

    public static String md5OfString(@Nullable String content) {
        // Null or empty input yields null rather than the digest of an empty string.
        if (!TextUtils.isEmpty(content)) {
            try {
                byte[] data = content.getBytes("UTF-8");
                return digestToHex(data, "MD5");
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 is always supported
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static String digestToHex(byte[] data, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(data);
            final byte digest[] = md.digest();
            final StringBuilder hexString = new StringBuilder(digest.length * 2);

            for (final byte element : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first. Masking before
                // the shift drops the sign extension of negative bytes, so 0xAB gives "ab".
                hexString.append(Integer.toHexString((element & 0xf0) >> 4));
                hexString.append(Integer.toHexString(element & 0x0f));
            }

            return hexString.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算给定字节数组所对应的MD5值
     *
     * @param data 输入的字节数组
     * @return 计算得到的MD5值
     */
    @Nullable
    public static String md5OfBytes(byte[] data) {
        return digestToHex(data, "MD5");
    }

    public static String nullToEmpty(@Nullable String str) {
        return str == null ? "" : str;
    }

}
