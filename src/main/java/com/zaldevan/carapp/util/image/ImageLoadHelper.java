/*
 * Wraps the Universal Image Loader singleton so callers can load a Bitmap synchronously or show an
 * image in an ImageView. Local file paths and drawable ids are turned into URIs and loaded with
 * memory-only caching. Caller-given URLs and URIs are loaded with memory and disk caching. The
 * loader must already be initialized before any of these methods runs.
 */
package com.zaldevan.carapp.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载 Helper。
 */
public class ImageLoadHelper {

    /**
     * Both option sets are built once, when the class loads, and shared by every call.
     */
    private static final DisplayImageOptions undiskOptions = ImageOptions.undiskOptions();
    private static final DisplayImageOptions defaultOptions = ImageOptions.defaultOptions();

    public static Bitmap loadFileBitmap(String filePath) {
        String uri = "file://" + filePath;
        ImageLoader imageLoader = ImageLoader.getInstance();

        return imageLoader.loadImageSync(uri, undiskOptions);
    }

    public static Bitmap loadDrawableBitmap(int drawableId) {
        String uri = "drawable://" + drawableId;
        ImageLoader imageLoader = ImageLoader.getInstance();

        return imageLoader.loadImageSync(uri, undiskOptions);
    }

    public static void displayDrawable(int drawableId, ImageView imageView) {
        String uri = "drawable://" + drawableId;
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(uri, imageView, undiskOptions);
    }

    public static Bitmap loadUrlBitmap(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Blocks the calling thread until loading ends. With disk caching on, a loaded URL is also
        // stored in the disk cache that ImageOptions.cachedFilePath searches.
        return imageLoader.loadImageSync(url, defaultOptions);
    }

    public static Bitmap loadBitmap(String uri, ImageSize size) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // The loader uses size as the target for decoding, and EXACTLY scaling applies to that
        // target.
        return imageLoader.loadImageSync(uri, size, defaultOptions);
    }
}
