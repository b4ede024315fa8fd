/*
 * Static helpers for request bodies. They read the charset from a Content-Type header, form-encode
 * a parameter map into bytes, and check parameter sizes and Content-Length against a 10,240-byte
 * limit. SignatureEncryptor also uses encodeParams to build the text it encrypts.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.util.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamsEncoder {

    public static final String CHARSET = "UTF-8";

    private static final String CHARSET_KEY = "charset";

    /**
     * 1024 × 10 = 10,240 bytes.
     */
    private static final int MAX_BODY_BYTES = 1024 * 10;

    @NonNull
    private static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // Looks up the exact key Content-Type; whether other capitalisations match depends on the
        // map passed in.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (String param : params) {
                // Example: "text/html; charset=GBK" splits into "text/html" and " charset=GBK";
                // the trimmed second part gives ["charset", "GBK"], so GBK is returned. "charset =
                // GBK" and "Charset=GBK" do not match, and the default is kept.
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equals(CHARSET_KEY)) {
                    defaultCharset = pair[1];
                    break;
                }
            }
        }

        return defaultCharset;
    }

    @NonNull
    public static String getCharset(Map<String, String> headers) {
        return parseCharset(headers, CHARSET);
    }

    @NonNull
    public static byte[] encodeParams(Map<String, String> params, String encoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Example: {a=1, b=x y} gives "a=1&b=x+y&", in the map's iteration order and with a
            // trailing &; entries with a null key or a null value are skipped.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), encoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), encoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // Reached only for an unsupported encoding name; callers then get an empty array, never
        // null.
        return new byte[0];
    }

    /**
     * 静态工具类，params 检测 body 超过 10k 限制工具类
     * @return true body 超过限制
     * @return false body ok
     */
    public static boolean isBodyTooLarge(@Nullable Map<String, String> params) {
        // Each key and each value is measured on its own in UTF-8, not as a total; two values of
        // 6,000 bytes each both pass.
        if (!CollectionUtils.isEmpty(params)) {
            // params not null
            for(Map.Entry<String, String> entry: params.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                try {
                    if (exceedsLimit(key)) {
                        return true;
                    }
                    if (exceedsLimit(value)) {
                        return true;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 检测响应的 Content-Length 是否超过 10k 限制
     * @return true 超过限制, 响应不应进缓存
     */
    public static boolean checkResponseHeaders(@Nullable Map<String, String> headers) {
        if (!CollectionUtils.isEmpty(headers)) {
            String contentLength = headers.get("Content-Length");
            if (!TextUtils.isEmpty(contentLength)) {
                try {
                    // Example: "20480" is over 10,240, so the result is true; "10240" gives false,
                    // and a non-numeric value falls through to false.
                    return Long.parseLong(contentLength.trim()) > MAX_BODY_BYTES;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static boolean exceedsLimit(@Nullable String value) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(value)) {
            // Null and empty strings count as within the limit.
            if (value.getBytes(CHARSET).length > MAX_BODY_BYTES) {
                return true;
            }
        }
        return false;
    }
}
