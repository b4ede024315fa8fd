/*
 * Loads images into ImageViews in two hops. A pooled background thread works out a size-fitted
 * thumbnail URL from the view's current width and height, then the main thread hands that URL to
 * the Universal Image Loader. viewTags holds the latest URL requested for each view. Both hops
 * drop the request when the view has been collected or its entry no longer matches, so a reused
 * view does not show an older image. cancelDisplay clears the entry, which makes any queued task
 * stop at its next check.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDisplayUtil {

    private static final ExecutorService executor;
    /**
     * Weak keys let views be collected while tasks are pending. The synchronized wrapper is needed
     * because pool threads read the map while the main thread writes it.
     */
    private static final Map<ImageView, String> viewTags = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());

    static {
        executor = Executors.newCachedThreadPool();
    }

    @MainThread
    public static void display(ImageView imageView, String url) {
        display(imageView, url, null);
    }

    @MainThread
    public static void display(ImageView imageView, String url, @Nullable DisplayImageOptions imageLoadingListener) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The URL is recorded before the task is queued, so a later call for the same view
        // replaces it and the earlier task sees a mismatch and returns.
        viewTags.put(imageView, url);
        executor.execute(new ImageLoadTask(url, imageView, imageLoadingListener));
    }

    @MainThread
    public static void cancelDisplay(ImageView imageView) {
        if (imageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            viewTags.remove(imageView);
        }

    }

    private static class ImageLoadTask implements Runnable {
        private final String imageUrl;
        @NonNull
        private final WeakReference<ImageView> viewRef;
        @Nullable
        private final DisplayImageOptions callback;

        public ImageLoadTask(String imageUrl, ImageView view, @Nullable DisplayImageOptions listener) {
            this.imageUrl = imageUrl;
            this.viewRef = new WeakReference<>(view);
            this.callback = listener;
        }

        @Override
        public void run() {
            final ImageView imageView = viewRef.get();
            if (imageView == null) {
                return;
            }
            String tag = viewTags.get(imageView);
            if (!TextUtils.equals(tag, imageUrl)) {
                return;
            }
            // Width and height are 0 if the view has not been laid out yet, and ImageUrlUtil then
            // returns the URL unchanged.
            final String thumbnailUrl = ImageUrlUtil.getThumbnailUrl(imageUrl, imageView
                    .getWidth(), imageView.getHeight());
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = viewRef.get();
                    if (imageView == null) {
                        return;
                    }
                    // Checked again because display or cancelDisplay may have run for this view
                    // while the task waited for the main thread.
                    String tag = viewTags.get(imageView);
                    if (!TextUtils.equals(tag, imageUrl)) {
                        return;
                    }
                    ImageLoader.getInstance().displayImage(thumbnailUrl, imageView, callback);
                }
            });
        }
    }
}
