/*
 * Builds the DisplayImageOptions presets used with the image loader, each a different mix of
 * memory and disk caching. It also maps raw paths to loader URIs and finds an image's file in the
 * disk cache, loading the image first if needed. A placeholder preset with a loading image and
 * rounded corners is built on first use and kept in a static field.
 */
package com.zaldevan.carapp.util.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

import java.io.File;

/**
 * ImageOption.
 */
public class ImageOptions {

    /**
     * Caches in memory and on disk, follows EXIF orientation and decodes with EXACTLY scaling;
     * each call returns a new instance.
     */
    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Same as defaultOptions except cacheInMemory(false).
     */
    public static DisplayImageOptions unmemoryOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Same as defaultOptions except cacheOnDisk(false). ImageLoadHelper uses it for file and drawable URIs.
     */
    public static DisplayImageOptions undiskOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Gives the same settings as unmemoryOptions; only the builder call order differs.
     */
    public static DisplayImageOptions unmemoryCacheOptions() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();
    }

    public static String cachedFilePath(String uri) {
        // Normalizing first makes the cache lookup use the same key the loader stored the image
        // under.
        String filePath = toUri(uri);
        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(filePath, diskCache);
        // On a miss, a synchronous load with defaultOptions, which has disk caching on, can fill
        // the cache, so the lookup runs a second time.
        if (cachedFile == null || !cachedFile.exists()) {
            ImageLoadHelper.loadUrlBitmap(filePath);
            cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(filePath, diskCache);
        }

        // Returns an empty string, not null, when the image is still not in the disk cache.
        return (cachedFile != null && cachedFile.exists())
                ? cachedFile.getAbsolutePath()
                : "";
    }

    public static String toUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // A null or empty path falls back to one fixed drawable URI, so the loader always gets
            // a URI.
            filePath = "drawable://2130838383";
        } else if (!filePath.startsWith("http")) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }

    /**
     * Stays null until placeholderOptions first runs, then holds the shared preset for the life of
     * the process.
     */
    @Nullable
    private static DisplayImageOptions cachedOptions;

    /**
     * 通用的加载图片的DisplayImageOptions
     *
     * @return option
     */
    @NonNull
    public static DisplayImageOptions placeholderOptions() {
        // Built on the first call and returned unchanged afterwards. The corner radius comes from
        // the dimen_2dp resource as pixels.
        if (cachedOptions == null) {
            cachedOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.common_loading_bg)
                    .displayer(new RoundedBitmapDisplayer(DisplayUtils.getDimensionPixelSize(R.dimen.dimen_2dp)))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return cachedOptions;
    }
}
