/*
 * Shows one zoomable car photo in a pager page. The constructor sets up a PhotoViewAttacher and
 * the loader options. It also sizes image requests from the screen: shortEdge is the smaller
 * screen side and longEdge is 1.5 times that. bind loads a thumbnail URL of that size with
 * Universal Image Loader, and turns on zoom and the long-press menu only once loading completes.
 * The menu either saves the bitmap to the gallery through saveImage or opens the share menu with
 * the image URL set on the given ShareInfo.
 */
package com.zaldevan.carapp.business.carimages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.library.pager.ViewHolderPagerAdapter;
import com.zaldevan.carapp.model.detail.DetailImage;
import com.zaldevan.carapp.ui.activity.CarImageActivity;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.menu.ImageActionMenu;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewHolder extends ViewHolderPagerAdapter.ViewHolder {
    private ImageView imageView;
    @NonNull
    private Activity activity;

    private DisplayImageOptions displayOptions;
    private final int longEdge;
    private final int shortEdge;
    private PhotoViewAttacher photoAttacher;

    public ImageViewHolder(@NonNull Activity activity, View view) {
        super(view);

        this.activity = activity;

        imageView = (ImageView) view.findViewById(R.id.image);
        photoAttacher = new PhotoViewAttacher(imageView);
        // Photo taps do nothing. Only the view tap listener below acts.
        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }
        });
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Asks the host to check the network only when it is a CarImageActivity that is
                // not finishing.
                if (!ImageViewHolder.this.activity.isFinishing() && ImageViewHolder.this.activity instanceof CarImageActivity) {
                    ((CarImageActivity) ImageViewHolder.this.activity).checkNetwork();
                }
            }
        });
        // Loaded images are cached on disk but not in memory, and the background drawable shows
        // while loading. EXIF data is taken into account.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_background01)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // 用于加载缩略图计算分辨率
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives shortEdge 1080 and longEdge 1620. Integer math drops
        // fractions, so 1081 gives 1621.
        shortEdge = (dm.widthPixels < dm.heightPixels) ? dm.widthPixels : dm.heightPixels;
        longEdge = shortEdge * 3 / 2;
    }

    public void bind(@Nullable DetailImage image, @Nullable final ShareInfo shareInfo) {
        // With a null image or an empty URL nothing is reset, so the holder keeps its previous
        // picture and listeners.
        if (image != null && !TextUtils.isEmpty(image.img_url)) {
            // Reset on every bind so a recycled holder does not keep zoom or a menu tied to an
            // earlier bitmap while the new one loads.
            photoAttacher.setZoomable(false); // 图片加载完成后再允许放大
            photoAttacher.setOnLongClickListener(null);

            // Asks ImageUrlUtil for a thumbnail at longEdge by shortEdge. The same URL is what
            // gets shared.
            final String url = ImageUrlUtil.getThumbnailUrl(image.img_url, longEdge, shortEdge);

            ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap bitmap) {
                    // Zoom is enabled on completion even when the bitmap is null. The long-press
                    // menu is set only when there is a bitmap.
                    photoAttacher.setZoomable(true);
                    if (bitmap != null) {
                        // The listener captures this load's bitmap and url, so the menu acts on
                        // the picture just shown.
                        photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                CommonDialog shareDialog = new CommonDialog(
                                        activity,
                                        R.style.bargain_dialog,
                                        new ImageActionMenu(new ImageActionMenu.OnActionListener() {
                                            @Override
                                            public void onSaveClick(Dialog dialog) { //保存到相册
                                                StatisticUtils.logEvent("car_image_save_picture");
                                                saveImage(dialog, bitmap);
                                            }

                                            @Override
                                            public void onShareClick(Dialog dialog) { // 分享
                                                // The dialog closes only when the share menu opens.
                                                // setImageUrl changes the ShareInfo that the adapter
                                                // passes to every image page, so it holds the URL of
                                                // the last image shared.
                                                if (shareInfo != null && !activity.isFinishing()) {
                                                    shareInfo.setImageUrl(url);
                                                    ShareService.getInstance().showShareMenu(activity, shareInfo);
                                                    dialog.dismiss();
                                                }
                                            }
                                        }));

                                shareDialog.show();

                                // Returning true consumes the long press.
                                return true;
                            }
                        });
                    } else {
                        photoAttacher.setOnLongClickListener(null);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) { }
            });
        }
    }

    private void saveImage(Dialog dialog, Bitmap bitmap) {
        // insertImage adds the bitmap to the gallery with an empty title and description. It
        // returns the new item's URI as a string, or null when the insert fails.
        String fileName = MediaStore.Images.Media.insertImage(
                activity.getContentResolver(), bitmap, "", "");
        // TextUtils.isEmpty treats null as empty, so a null result counts as a failure.
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showFailToast(R.string.common_save_to_picture_fail);
        } else {
            ToastUtil.showSuccessToast(R.string.common_save_to_picture_succ);
            // The media scanner broadcast goes out only when FileUtils.resolveContentUri gives a
            // non-null URI.
            Uri savedUri = FileUtils.resolveContentUri(activity, Uri.parse(fileName));
            if (savedUri != null) {
                activity.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri)
                );
            }
        }
        // The dialog is closed whether or not the save worked.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
