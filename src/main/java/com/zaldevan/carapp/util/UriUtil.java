/*
 * Splits and builds URI paths and query strings, and assembles a java.net.URI from its parts. The
 * parsers decode each path segment, key or value only after splitting, so encoded separators
 * survive as data. buildEncodedQuery encodes its input, while buildRawQuery and buildUri insert
 * their text as given. Empty inputs give null from the builders and empty collections from the
 * parsers.
 */
package com.zaldevan.carapp.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.route.CustomURI;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UriUtil {
    public static final String PATH_SEPARATOR = "/";
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";

    public static Map<String, String> parseUriQuery(@NonNull CustomURI uri){
        // A null uri is still accepted and gives an empty map.
        if (uri == null) {
            return new HashMap<>();
        }

        return parseQueryString(uri.getRawQuery());
    }

    /** 将给定的path list转换为一个完整的path字符串，约定为start with '/' */
    @Nullable
    public static String buildPathFromSegments(List<String> pathList) {
        // Null or empty lists give null. Otherwise each segment gets a leading slash and is not
        // encoded, e.g. [a, b] gives /a/b, the same result as joinPathSegments.
        if (CollectionUtils.isEmpty(pathList)) {
            return null;
        }

        StringBuilder pathBuilder = new StringBuilder();
        for (String pathSegment : pathList) {
            pathBuilder.append(PATH_SEPARATOR).append(pathSegment);
        }

        return pathBuilder.toString();
    }

    /** 将给定的segment list变成完整的path，约定path start with '/' */
    @Nullable
    public static String joinPathSegments(List<String> segments) {
        if(CollectionUtils.isEmpty(segments)){
            return null;
        }
        // An empty segment produces a double slash, e.g. [a, "", b] gives /a//b.
        return PATH_SEPARATOR + TextUtils.join(PATH_SEPARATOR, segments);
    }

    /** 将所给定的query参数map变成字符串（不包含'?'），支持中文等可能在URL中有编码需求的字符 */
    @Nullable
    public static String buildEncodedQuery(Map<String, String> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }

        List<String> keyValueStrings = new ArrayList<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values are percent-encoded with Uri.encode, so an & or = inside them cannot
            // split the pair, e.g. {k: "a b"} gives k=a%20b. Pair order follows the map's
            // iteration order.
            keyValueStrings.add(Uri.encode(entry.getKey()) + KEY_VALUE_SEPARATOR
                    + Uri.encode(entry.getValue()));
        }

        return TextUtils.join(PARAM_SEPARATOR, keyValueStrings);
    }

    /** 将所给定的query参数map变成字符串（不包含'?'），不支持中文等需要编码的字符 */
    @Nullable
    public static String buildRawQuery(Map<String, String> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }

        List<String> keyValueStrings = new ArrayList<>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Nothing is encoded here, so an & or = in a key or value changes how parseQueryString
            // later splits the string.
            keyValueStrings.add(entry.getKey() + KEY_VALUE_SEPARATOR + entry.getValue());
        }

        return TextUtils.join(PARAM_SEPARATOR, keyValueStrings);
    }

    @NonNull
    public static List<String> splitPathSegments(String paths) {
        List<String> result = new ArrayList<String>();
        if (!TextUtils.isEmpty(paths)) {
            // Empty pieces from leading, trailing or repeated slashes are dropped, e.g. /a//b%20c
            // gives [a, b c].
            for (String path : paths.split(PATH_SEPARATOR)) {
                if (!TextUtils.isEmpty(path)) {
                    result.add(Uri.decode(path)); // 记得需要进行URL解码保证中文等编码可以正确使用。
                }
            }
        }
        return result;
    }

    /**
    * 从给定的query string  （'?'后面的部分）中解析出来query的key-value。
     * 支持的query规范约束有：
     * 1)必须是key=value的形式，支持使用URL进行编码，如手机型号中的中文
     * 2)如果是同名key，则覆盖前面的key-value结果。
    */
    @NonNull
    public static Map<String, String> parseQueryString(String queryString) {
        LogUtil.log("Raw Query content: " + queryString);

        Map<String, String> query = new HashMap<String, String>();
        if (!TextUtils.isEmpty(queryString)) {
            String[] params = queryString.split(PARAM_SEPARATOR); // 多个params key-value.
            for (String param : params) {
                LogUtil.log("Raw Query: " + param);
                // The limit of 2 keeps any later = inside the value, e.g. a=b=c gives key a and
                // value b=c.
                String[] keyAndValue = param.split(KEY_VALUE_SEPARATOR, 2);
                // Pairs without '=' are dropped; "a=" gives an empty value, which is skipped
                // below.
                if (keyAndValue.length >= 2) {
                    // 1、需要对URL content进行解码
                    String key = Uri.decode(keyAndValue[0]);
                    String value = Uri.decode(keyAndValue[1]);

                    LogUtil.log("Query, Key: " + key + " Value: " + value);

                    // 2、key-value不能有empty的
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        // A pair whose key or value decodes to empty is skipped, so it never
                        // overwrites an earlier non-empty value for the same key.
                        continue;
                    }

                    query.put(key, value);
                }
            }
        }
        return query;
    }

    public static URI buildUri(String scheme, String authority, int port, String path, String query, String fragment) throws URISyntaxException {
        StringBuilder uriBuilder = new StringBuilder();
        // Scheme and port are written only together with a non-null authority, and the port only
        // when it is positive. Without an authority the result is a relative URI such as /p.
        if (authority != null) {
            if (scheme != null) {
                uriBuilder.append(scheme).append("://");
            }
            uriBuilder.append(authority);
            if (port > 0) {
                uriBuilder.append(':').append(port);
            }
        }
        // The path always starts with a slash: null gives /, and p gives /p.
        if (path == null || !path.startsWith(PATH_SEPARATOR)) {
            uriBuilder.append('/');
        }
        if (path != null) {
            uriBuilder.append(path);
        }
        if (query != null) {
            uriBuilder.append('?').append(query);
        }
        if (fragment != null) {
            uriBuilder.append('#').append(fragment);
        }

        return new URI(uriBuilder.toString());
    }
}
