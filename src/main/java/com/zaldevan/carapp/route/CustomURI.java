/*
 * Wraps a java.net.URI with editable copies of its path segments, query parameters and fragment,
 * keeping both decoded and raw forms of path and query. Each edit recomputes those copies and sets
 * a dirty flag. The wrapped URI is rebuilt lazily, only when isValid, toUri or toString is next
 * called. Parcelling writes the rebuilt URI as a Serializable, and the Parcel constructor
 * re-derives every field from it.
 */
package com.zaldevan.carapp.route;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.UriUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomURI implements Parcelable {

    // 对 java.net.URI 的封装，可以增删 path_segment、query 参数，修改 fragment，
    // 修改后在下次取用 URI 时重新构建

    public static final Creator<CustomURI> CREATOR = new Creator<CustomURI>() {
        @Override
        public CustomURI createFromParcel(Parcel source) {
            return new CustomURI(source);
        }

        @Override
        public CustomURI[] newArray(int size) {
            return new CustomURI[size];
        }
    };
    // 内置的 URI
    @Nullable
    private URI uri;

    // 路径
    @Nullable
    private String path;
    @Nullable
    private String rawPath;
    // 伪 path_segments ,在做 path 操作的时候维护
    @NonNull
    private List<String> pathSegments = new ArrayList<>();
    // 参数
    @Nullable
    private String query;
    @Nullable
    private String rawQuery;

    @NonNull
    private Map<String, String> queryParams = new LinkedHashMap<>();

    /**
     * Set by updatePath, updateQuery and setFragment and cleared by rebuildUri; while it is false,
     * rebuildUri returns at once.
     */
    private boolean dirty = false;

    // Fragment
    @Nullable
    private String fragment;

    /**
     * Pairs with writeToParcel: reads back the serialized URI and re-derives the path, query and
     * fragment fields from it.
     */
    public CustomURI(Parcel in) {
        this.uri = (URI) in.readSerializable();
        parseUri();
    }

    /**
     * A null string is treated as empty. If parsing throws, uri stays null, so isValid returns
     * false and toUri returns null. The getters other than getFragment start out empty, and later
     * edits change only the local copies, never a URI.
     */
    public CustomURI(@Nullable String uriStr) {
        if (uriStr == null) {
            uriStr = "";
        }
        try {
            this.uri = new URI(uriStr);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        parseUri();
    }

    /**
     * Path segments and query parameters are split from the raw, still encoded path and query.
     * When uri is null nothing is assigned, so the initial empty list and map remain.
     */
    private void parseUri() {
        if (uri == null) {
            return;
        }

        this.path = uri.getPath();
        this.rawPath = uri.getRawPath();
        this.pathSegments = UriUtil.splitPathSegments(this.rawPath);
        this.query = uri.getQuery();
        this.rawQuery = uri.getRawQuery();
        this.queryParams = UriUtil.parseQueryString(this.rawQuery);
        this.fragment = uri.getFragment();
    }

    @NonNull
    public String getQuery() {
        return query == null ? "" : query;
    }

    @NonNull
    public String getRawQuery() {
        return rawQuery == null ? "" : rawQuery;
    }

    @NonNull
    public String getPath() {
        return path == null ? "" : path;
    }

    @NonNull
    public String getRawPath() {
        return rawPath == null ? "" : rawPath;
    }

    @NonNull
    public String getAuthority() {
        return uri == null || uri.getAuthority() == null ? "" : uri.getAuthority();
    }

    @NonNull
    public String getScheme() {
        return uri == null || uri.getScheme() == null ? "" : uri.getScheme();
    }

    @Nullable
    public String getFragment() {
        return fragment;
    }

    /**
     * Applies pending edits first, then reports whether a URI exists.
     */
    public boolean isValid() {
        rebuildUri();
        return uri != null;
    }

    /**
     * Rebuilds from the old scheme, host and port plus the current raw path, raw query and
     * fragment, so only those three parts can be changed by edits.
     */
    private void rebuildUri() {
        if (uri == null || !dirty) {
            return;
        }

        String host = uri.getHost();
        try {
            // host 本身如果不合法， getHost 返回为空， 所以，优先使用 getHost 方法，
            // 其次使用 getRawAuthority 方法
            // 最后使用 EMPTY 字符串
            if (TextUtils.isEmpty(host)) {
                host = uri.getRawAuthority();
            }
            if (host == null) {
                host = "";
            }
            // The fragment field holds decoded text, so it is encoded again before being passed
            // in. If building throws, the previous uri is kept and dirty is still cleared, so the
            // pending edits are not retried.
            uri = UriUtil.buildUri(
                    uri.getScheme(),
                    host,
                    uri.getPort(),
                    rawPath,
                    rawQuery,
                    Uri.encode(fragment));
            // getFragment 返回的是被 decode 之后的字符串， 需要注意
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        dirty = false;
    }

    @Nullable
    public URI toUri() {
        if (uri == null) {
            return null;
        } else {
            rebuildUri();
            return uri;
        }
    }

    @Override
    public String toString() {
        return isValid() ? toUri().toString() : "";
    }

    // path related operation

    @NonNull
    public String getPathSegment(int index) {
        // Returns the segment at index, decoded and prefixed with a slash, or an empty string when
        // the index is out of range; with segments [cars, 12], index 1 gives /12 and index 2 gives
        // an empty string.
        if (!CollectionUtils.isEmpty(pathSegments)
                && index >= 0
                && index < pathSegments.size()) {
            return "/" + Uri.decode(pathSegments.get(index));
        }
        return "";
    }

    public CustomURI addPathSegment(@Nullable String pathSegment) {
        if (!TextUtils.isEmpty(pathSegment)) {
            pathSegments.add(pathSegment);
            updatePath();
        }
        return this;
    }

    /**
     * Removes every segment equal to the argument, not only the first: [a, b, a] minus a leaves
     * [b]. The path is recomputed and dirty is set even when nothing matched.
     */
    public CustomURI removePathSegment(@Nullable String pathSegment) {
        if (!TextUtils.isEmpty(pathSegment)) {
            Iterator<String> iterator = pathSegments.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(pathSegment, iterator.next())) {
                    iterator.remove();
                }
            }
            updatePath();
        }
        return this;
    }

    /**
     * Recomputes both the decoded path and the encoded raw path from the segment list; rebuildUri
     * reads only the raw one.
     */
    private void updatePath() {
        path = UriUtil.joinPathSegments(pathSegments);
        rawPath = UriUtil.buildPathFromSegments(pathSegments);
        dirty = true;
    }
    // Query related operation

    public CustomURI addQueryParams(Map<String, String> params) {
        // An existing key gets its value replaced; an empty map leaves the query and the dirty
        // flag unchanged.
        if (!CollectionUtils.isEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                queryParams.put(entry.getKey(), entry.getValue());
            }
            updateQuery();
        }
        return this;
    }

    public CustomURI addQueryParam(String key, String value) {
        // Empty or null keys are ignored; a null value is stored as given.
        if (!TextUtils.isEmpty(key)) {
            queryParams.put(key, value);
            updateQuery();
        }
        return this;
    }

    public CustomURI removeQueryParam(String key) {
        // Marks the query as changed even when the key was absent.
        queryParams.remove(key);
        updateQuery();
        return this;
    }

    private void updateQuery() {
        query = UriUtil.buildRawQuery(queryParams);
        rawQuery = UriUtil.buildEncodedQuery(queryParams);
        dirty = true;
    }

    @Nullable
    public String getQueryParam(String key) {
        return queryParams.get(key);
    }

    // fragment related operation
    public CustomURI setFragment(String fragment) {
        this.fragment = fragment;
        dirty = true;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(toUri());
    }
}
