package com.zaldevan.carapp.util.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.d.a.b.a.d;
import com.d.a.b.c.c;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

import java.io.File;

/**
 * ImageOption.
 */
public class ImageOptions {

    /**
     * Shared base configuration. The other factories each change one of these values, and
     * placeholderOptions adds a loading drawable and a 2dp value.
     */
    public static c_2 defaultOptions() {
        return new c_2.a_2()
                .b(true)
                .d(true)
                .e(true)
                .a(d.EXACTLY)
                .d();
    }

    /**
     * Same as defaultOptions except b(false).
     */
    public static c_2 unmemoryOptions() {
        return new c_2.a_2()
                .b(false)
                .d(true)
                .e(true)
                .a(d.EXACTLY)
                .d();
    }

    /**
     * Same as defaultOptions except d(false). ImageLoadHelper uses it for file and drawable URIs.
     */
    public static c_2 undiskOptions() {
        return new c_2.a_2()
                .b(true)
                .d(false)
                .e(true)
                .a(d.EXACTLY)
                .d();
    }

    /**
     * Passes the same values as unmemoryOptions, in a different order.
     */
    public static c_2 unmemoryCacheOptions() {
        return new c_2.a_2()
                .d(true)
                .b(false)
                .a(d.EXACTLY)
                .e(true)
                .d();
    }

    /**
     * Returns the absolute path of the cached copy. Returns "" (never null) when there is none
     * even after one load through ImageLoadHelper.loadUrlBitmap.
     */
    public static String cachedFilePath(String uri) {
        String filePath = toUri(uri);
        com.d.a.a.a.a_2 diskCache = d_2.a().f();
        File cachedFile = com.d.a.c.a_2.a(filePath, diskCache);
        // A cache entry whose file is gone counts as missing, so it is loaded again.
        if (cachedFile == null || !cachedFile.exists()) {
            ImageLoadHelper.loadUrlBitmap(filePath);
            cachedFile = com.d.a.c.a_2.a(filePath, diskCache);
        }

        return (cachedFile != null && cachedFile.exists())
                ? cachedFile.getAbsolutePath()
                : "";
    }

    public static String toUri(String filePath) {
        // Null or empty input falls back to a fixed drawable URI instead of failing.
        if (TextUtils.isEmpty(filePath)) {
            filePath = "drawable://2130838383";
        } else if (!filePath.startsWith("http")) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }

    @Nullable
    private static c_2 cachedOptions;

    /**
     * 通用的加载图片的DisplayImageOptions
     *
     * @return option
     */
    @NonNull
    public static c_2 placeholderOptions() {
        // Built on the first call and then shared, so the 2dp size is resolved only once.
        if (cachedOptions == null) {
            cachedOptions = new c_2.a_2()
                    .b(R.drawable.common_loading_bg)
                    .a(new c(DisplayUtils.getDimensionPixelSize2(R.dimen.dimen_2dp)))
                    .b(true)
                    .d(true)
                    .e(true)
                    .d();
        }
        return cachedOptions;
    }
}
