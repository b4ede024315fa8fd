/*
 * Gets a fixed list of image URLs into Universal Image Loader's disk cache and copies each cached
 * file into a target directory under an MD5-derived name. startDownload runs downloadMissing on a
 * new thread. URLs already cached are copied at once; the others are loaded asynchronously and
 * copied in the load-complete callback. Each handled URL goes through onImageProcessed, and once
 * the count reaches the list size and every target file exists, the listener's onFinished is
 * called. allImagesExist lets a caller skip downloading when the directory is already complete.
 */
package com.zaldevan.carapp.skin;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.image.ImageOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片下载类
 */
public class ImageDownloader {

    /**
     * SkinManager.buildSkinResourceMap builds its paths with the same generator, so both sides
     * agree on each file name.
     */
    private static final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

    private final DownloadDoneListener skinManager;
    /**
     * 图片的url列表
     */
    private final ArrayList<String> imageUrls;
    // 已处理的图片数
    private int completedCount = 0;
    private final DisplayImageOptions imageLoader = ImageOptions.unmemoryCacheOptions();
    private final String targetDir;

    public ImageDownloader(@NonNull final ArrayList<String> urls,
                           @NonNull final String directory,
                           @NonNull final DownloadDoneListener doneListener) {
        imageUrls = urls;
        targetDir = directory;
        skinManager = doneListener;
    }

    private boolean isCached(final String url) {
        File cacheFile = getCacheFile(url);
        return isExistingFile(cacheFile);
    }

    /**
     * Returns null when findInCache has no entry; isExistingFile treats that null as missing.
     */
    private File getCacheFile(final String url) {
        return com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
    }

    private boolean isCopiedToSkinDir(final String url) {
        File targetFile = new File(getTargetPath(url));
        return isExistingFile(targetFile);
    }

    private String getTargetPath(final String url) {
        return targetDir + File.separator + fileNameGenerator.generate(url);
    }

    /**
     * True if the directory already exists or mkdirs creates it; false makes copyToTarget skip the
     * copy.
     */
    private boolean ensureDirectory() {
        File savePath = new File(targetDir);
        return savePath.exists() || savePath.mkdirs();
    }

    private boolean isExistingFile(final File cacheFile) {
        return cacheFile != null && cacheFile.exists();
    }

    /**
     * 判断对应的图片文件是否存在
     *
     * @return 是否存在
     */
    public boolean allImagesExist() {
        // Checks the copies in targetDir, not the loader cache; an empty URL list returns true.
        for (String imageUrl : imageUrls) {
            if (!isCopiedToSkinDir(imageUrl)) {
                LogUtil.log("checkImgsExits return false");
                return false;
            }
        }

        LogUtil.log("checkImgsExits return true");
        return true;
    }

    public void startDownload() {
        new FetchThread().start();
    }

    /**
     * 皮肤资源下载线程
     */
    private class FetchThread extends Thread {
        @Override
        public void run() {
            LogUtil.log("fetch start time " + System.currentTimeMillis());
            downloadMissing();
        }
    }

    /**
     * Synchronized because it is called both from the fetch thread for cached URLs and from loader
     * callbacks for loaded ones. For example, with three URLs, two cached and one loaded, the
     * third call sees 3 >= 3 and then checks every file. The count is reset after notifying, so a
     * later startDownload on the same instance counts from zero.
     */
    private synchronized void onImageProcessed() {
        completedCount++;
        if (completedCount >= imageUrls.size() && allImagesExist()) {
            LogUtil.log("fetch end time " + System.currentTimeMillis());
            completedCount = 0;
            skinManager.onFinished();
        }
    }

    public interface DownloadDoneListener {
        void onFinished();
    }

    /**
     * 如果有没下载的图片，逐个下载
     */
    private void downloadMissing() {
        for (final String imageUrl : imageUrls) {
            // A URL already in the disk cache is not loaded again; only its copy is made if it is
            // missing.
            if (!isCached(imageUrl)) {
                ImageLoader.getInstance().loadImage(imageUrl, imageLoader, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {

                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        LogUtil.log("download success  " + imageUri);
                        copyToTarget(imageUri);
                        onImageProcessed();
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {

                    }
                });
            } else {
                LogUtil.log("find image loader cache " + imageUrl);
                if (!isCopiedToSkinDir(imageUrl)) {
                    copyToTarget(imageUrl);
                } else {
                    LogUtil.log("find custom cache " + imageUrl);
                }
                // Counted whether or not a copy was needed.
                onImageProcessed();
            }
        }
    }

    /**
     * Does nothing when the cache file is missing or the directory cannot be made; allImagesExist
     * in onImageProcessed then keeps onFinished from firing.
     */
    private void copyToTarget(final String url) {
        long start = System.currentTimeMillis();
        File srcFile = getCacheFile(url);
        if (isExistingFile(srcFile) && ensureDirectory()) {
            File targetFile = new File(getTargetPath(url));
            FileUtils.copyFile(srcFile, targetFile);
            LogUtil.log("fileCopy coast ms " + (System.currentTimeMillis() - start));
        }
    }
}
