/*
 * Produces lowercase hex MD5 digests of files, streams and strings, plus salted per-segment hashes
 * of paths. Each hashing method feeds a MessageDigest and passes the digest to toHex, and returns
 * null rather than throwing when hashing fails. md5WithSalt and hashPath append the same fixed
 * suffix before hashing, so their results match md5 applied to the suffixed text.
 */
package com.zaldevan.carapp.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5OfFile(File file) {
        String md5 = null;
        // Returns null for directories and missing paths. Data is read in 1024-byte chunks, and
        // the stream is closed before the digest is finished.
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                return md5;
            }
            md5 = toHex(digest.digest());
        }
        return md5;
    }

    /**
     * Null input gives null; otherwise the fixed suffix is appended before hashing.
     */
    public static String md5WithSalt(String str) {
        return str == null ? null : md5(str + "ijinshan");
    }

    public static String hashPath(String path) {
        // Only one leading slash is removed. Each segment is lowercased and salted, and segments
        // are joined with '+', so "/A/b" gives hash(a)+hash(b). Empty segments from "a//b" add no
        // hash but keep their separator, giving hash++hash. split drops trailing empty segments,
        // so "a/b/" matches "a/b".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] fileName = path.split("/");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fileName.length; i++) {
            if (!TextUtils.isEmpty(fileName[i])) {
                builder.append(md5(fileName[i].toLowerCase() + "ijinshan"));
            }
            if (i != fileName.length - 1) {
                builder.append('+');
            }
        }
        return builder.toString();
    }

    public static String md5(String str) {
        String md5 = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null str throws here and is caught, so
            // md5(null) returns null.
            digest.update(str.getBytes());
        } catch (Exception e) {
            return md5;
        }
        md5 = toHex(digest.digest());
        return md5;
    }

    public static String md5OfStream(InputStream in) {
        String md5 = null;
        // The stream is closed once it has been read to the end, so the caller should not read it
        // again afterwards.
        if (in != null) {
            MessageDigest digest;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                return md5;
            }
            md5 = toHex(digest.digest());
        }
        return md5;
    }

    public static String toHex(byte[] hashedBytes) {
        String result = null;
        if (hashedBytes != null) {
            int hashedBytesLen = hashedBytes.length;
            final char HEX_TABLE[] = "0123456789abcdef".toCharArray();
            StringBuilder sb = new StringBuilder(hashedBytesLen * 2);
            for (int i = 0; i < hashedBytesLen; ++i) {
                // Masking before the unsigned shift keeps the sign bit of negative bytes out, e.g.
                // byte -1 (0xff) becomes "ff"; the high nibble is written first.
                sb.append(HEX_TABLE[(hashedBytes[i] & 0xf0) >>> 4]);
                sb.append(HEX_TABLE[hashedBytes[i] & 0x0f]);
            }
            result = sb.toString();
        }
        return result;
    }
}
