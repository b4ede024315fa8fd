/*
 * Renders the trade card into a shareable JPEG by combining a screenshot of the on-screen content
 * with drawable assets. Construction reads the screen width and prepares a private files
 * directory, removing earlier files and fixing a content path and a share path that share one
 * timestamp. ensureImagesGenerated builds the image only when the share file is missing: it
 * captures the content view to the content path, reloads it to measure the banner, sizes the QR
 * area through ShareTradeLayoutMetrics, then draws background, content, QR area and indicators
 * onto a screen-wide canvas and writes it to the share path. saveToGallery runs the same check
 * before handing the share path to TradeShareImageHelper.saveToCameraAlbum.
 */
package com.zaldevan.carapp.tradeshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.image.ImageLoadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成交易后邮寄纪念分享图片
 * 生成图片，保存到本地
 */
public class ShareTradeImageGenerator {

    private static final String TAG = "GenerateShareTradeFileUtil";

    /**
     * Subdirectory of the app files directory; its files are deleted whenever a generator is
     * built.
     */
    private static final String DIR_NAME = "rrc_user_postcard";
    private static final String CONTENT_FILE_PREFIX = "content";
    private static final String SHARE_FILE_PREFIX = "share";
    /**
     * Width of the complete indicator as a fraction of screen width, so a 1080-pixel screen gives
     * 270.
     */
    private static final float LOGO_SCALE = 0.25f;
    private int screenWidth;

    /**
     * Null until generateImages first runs, and replaced on each run.
     */
    private ShareTradeLayoutMetrics metrics;

    private String contentPath;
    private String sharePath;
    /**
     * JPEG quality used for both the content file and the share file.
     */
    private final int JPEG_QUALITY = 90;
    private boolean sellMode;

    private Activity activity;
    private View containerView;

    /**
     * Created on first use and reused for later generations from the same generator.
     */
    private ProgressDialog progressDialog;

    public ShareTradeImageGenerator(Activity activity, View containerView, boolean sellMode) {
        this.activity = activity;
        this.containerView = containerView;
        this.sellMode = sellMode;

        init();
    }

    private void init() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        prepareFiles();
    }

    private Activity getActivity() {
        return activity;
    }

    private View getContainerView() {
        return containerView;
    }

    private boolean isSellMode() {
        return sellMode;
    }

    private int getScreenWidth() {
        return screenWidth;
    }

    private String getStringRes(int redId) {
        return getActivity().getString(redId);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getStringRes(R.string.trade_car_share_pic_process_tip));
            // Not cancelable, so the dialog cannot be dismissed while the image is being drawn.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String getContentPath() {
        return contentPath;
    }

    private void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getSharePath() {
        return sharePath;
    }

    private void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    private void prepareFiles() {
        String filesPath = CarApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + DIR_NAME;

        File dir = new File(filesPath);
        // A missing directory is created; an existing one has its files deleted, so only this
        // generator's pair remains.
        if (dir == null || !dir.exists()) {
            dir.mkdirs();
        } else {
            if (dir.isDirectory()) {
                File[] childFiles = dir.listFiles();
                for (File childFile : childFiles) {
                    childFile.delete();
                }
            }
        }

        // Both names use the same timestamp, giving for example "/content1700000000000" and
        // "/share1700000000000".
        long system = System.currentTimeMillis();

        String content = filesPath + buildFilePath(CONTENT_FILE_PREFIX, system);
        setContentPath(content);

        String share = filesPath + buildFilePath(SHARE_FILE_PREFIX, system);
        setSharePath(share);
    }

    private String buildFilePath(String name, Long system) {
        // The leading separator lets the result be appended straight onto the directory path.
        return File.separator + name + system;
    }

    public void saveToGallery() {
        ensureImagesGenerated();
        String fileName = TradeShareImageHelper.saveToCameraAlbum(getActivity(), getSharePath());
        // A null or empty name means failure; otherwise the success text is followed by the
        // returned file name.
        String toast = TextUtils.isEmpty(fileName) ? getStringRes(R.string.trade_car_share_save_pic_failure_toast) : (getStringRes(R.string.trade_car_share_save_pic_success_toast) + fileName);
        ToastUtil.showToast(toast);
    }

    public void ensureImagesGenerated() {
        // The existence of the share file is the only check, so repeated saves or shares reuse one
        // rendering, while each new generator renders again under its fresh name.
        File sharedFile = new File(getSharePath());
        if (!sharedFile.exists()) {
            generateImages();
        }
    }

    public ShareTradeLayoutMetrics getMetrics() {
        return metrics;
    }

    private void generateImages() {
        Resources resources = getActivity().getResources();
        metrics = new ShareTradeLayoutMetrics();

        getMetrics().setTopMargin(resources.getDimensionPixelSize(R.dimen.share_trade_car_common_margin));

        showProgress();

        // Clears the image loader memory cache and requests garbage collection before large
        // bitmaps are allocated.
        collectGarbage();

        // 生成内容区域图片
        captureContent();

        // The content is read back from disk because captureContent recycled its bitmap; its
        // height becomes the banner height.
        Bitmap contentBmp = loadBitmap(getContentPath());
        getMetrics().setBannerHeight(contentBmp.getHeight());

        // 生成二维码区域图片
        Bitmap footerBmp = loadDrawable(isSellMode() ? R.drawable.share_trade_car_qrcode_indicator_c1
                : R.drawable.share_trade_car_qrcode_indicator_c2);
        // Scales the QR drawable to screen width, so a 540x200 drawable on a 1080-pixel screen
        // gives a photo height of 400.
        getMetrics().scalePhotoHeight(getScreenWidth(), footerBmp.getWidth(), footerBmp.getHeight());

        // Sell mode takes the footer from a dimension resource, while buy mode scales 78 by screen
        // width over drawable width, so 1080 over 540 gives 156.
        if (isSellMode()) {
            getMetrics().setFooterHeight(resources.getDimensionPixelSize(R.dimen.share_trade_car_under_half_bg_bottom_padding));
        } else {
            getMetrics().scaleFooterHeight(getScreenWidth(), footerBmp.getWidth());
        }

        // The canvas is topMargin plus banner plus photo minus footer tall, so the QR area
        // overlaps the bottom of the banner by the footer height.
        Bitmap shareBmp = Bitmap.createBitmap(getScreenWidth(),
                getMetrics().getTotalHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBmp);
        //背景
        drawBackground(canvas);
        //内容区域
        drawBitmapAt(canvas, contentBmp, getMetrics().getTopMargin(), getMetrics().getTopMargin());
        //二维码
        drawBitmapScaled(canvas, footerBmp, getMetrics().getContentHeight(), getMetrics().getPhotoHeight());
        //浮标
        drawCompleteIndicator(canvas);

        if (isSellMode()) {
            drawPainIndicator(canvas);
        }

        // Writing recycles shareBmp, so it must not be used after this call.
        saveBitmap(getSharePath(), shareBmp, JPEG_QUALITY, true);
        collectGarbage();
        hideProgress();
    }

    private void captureContent() {
        View toCapture = getContainerView().findViewById(R.id.trade_car_content);
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap output = Bitmap.createBitmap(toCapture.getWidth(), toCapture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        toCapture.draw(canvas);
        saveBitmap(getContentPath(), output, JPEG_QUALITY, true);
    }

    private void drawBackground(Canvas canvas) {
        Bitmap backgroundBmp = loadDrawable(R.drawable.share_trade_car_bg);
        int width = getScreenWidth();
        // The background is stretched over the header only, that is topMargin plus banner height.
        int height = getMetrics().getHeaderHeight();
        Rect source = new Rect(0, 0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
        Rect target = new Rect(0, 0, width, height);
        canvas.drawBitmap(backgroundBmp, source, target, null);
    }

    private void drawBitmapAt(Canvas canvas, Bitmap bmp, int top, int canvasTop) {
        // The left offset comes from the top argument; the caller passes topMargin for both,
        // insetting the content equally on both axes.
        float left = top;
        canvas.drawBitmap(bmp, left, canvasTop, null);

    }

    private void drawBitmapScaled(Canvas canvas, Bitmap bmp, int top, int height) {
        int width = getScreenWidth();
        Rect source = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        // Stretched to full screen width and the given height, regardless of the source aspect
        // ratio.
        Rect target = new Rect(0, top, width, top + height);
        canvas.drawBitmap(bmp, source, target, null);
    }

    private void drawCompleteIndicator(Canvas canvas) {
        Bitmap indicatorBmp = loadDrawable(isSellMode() ? R.drawable.share_trade_car_complete_indicator_c1
                : R.drawable.share_trade_car_complete_indicator_c2);
        int width = (int) (getScreenWidth() * LOGO_SCALE);
        // Keeps the drawable's aspect ratio: a width of 270 and a 200x100 drawable give a height
        // of 135.
        int height = width * indicatorBmp.getHeight() / indicatorBmp.getWidth();
        int left;
        // Sell mode puts the indicator at the top right inside the margin; buy mode puts it at the
        // top left.
        if (isSellMode()) {
            left = getScreenWidth() - width - getMetrics().getTopMargin();
        } else {
            left = getMetrics().getTopMargin();
        }
        int top = getMetrics().getTopMargin();

        int right = left + width;
        int bottom = top + height;
        Rect source = new Rect(0, 0, indicatorBmp.getWidth(), indicatorBmp.getHeight());
        Rect target = new Rect(left, top, right, bottom);
        canvas.drawBitmap(indicatorBmp, source, target, null);
    }

    private void drawPainIndicator(Canvas canvas) {
        ImageView painIndicatorImageView = (ImageView) getContainerView().findViewById(R.id.trade_car_editor_indicator);

        Bitmap painIndicatorBmp = loadDrawable(R.drawable.share_trade_car_pain_indicator);

        // Size and vertical position are copied from the on-screen ImageView, with topMargin added
        // because the content is drawn shifted down by that margin; the right edge is flush with
        // the screen.
        int width = painIndicatorImageView.getWidth();
        int height = painIndicatorImageView.getHeight();
        int left = getScreenWidth() - width;
        int top = painIndicatorImageView.getTop() + getMetrics().getTopMargin();

        int right = left + width;
        int bottom = top + height;
        Rect source = new Rect(0, 0, painIndicatorBmp.getWidth(), painIndicatorBmp.getHeight());
        Rect target = new Rect(left, top, right, bottom);
        canvas.drawBitmap(painIndicatorBmp, source, target, null);
    }

    /**
     * 加载drawable资源
     */
    private Bitmap loadDrawable(int resId) {
        return ImageLoadHelper.loadDrawableBitmap(resId);
    }

    private Bitmap loadBitmap(String path) {
        return ImageLoadHelper.loadFileBitmap(path);
    }

    /**
     * 保存图片
     */
    private void saveBitmap(String path, Bitmap bitmap, int quality, boolean recycle) {
        File file = new File(path);
        // The old file is deleted first, so a null or recycled bitmap leaves no file at this path
        // at all.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fileOutputStream = null;
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only logged; the caller carries on without an output
            // file.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {

                }
            }

            // With recycle set, the bitmap is freed after writing, whether or not the write
            // succeeded.
            if (recycle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * 回收内存
     */
    private void collectGarbage() {
        ImageLoader.getInstance().getMemoryCache().clear();

        try {
            // Any exception from the garbage collection request is swallowed.
            System.gc();
            System.gc();
        } catch (Exception e) {
            return;
        }
    }
}
