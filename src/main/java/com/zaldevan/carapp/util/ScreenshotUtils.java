/*
 * Saves a screenshot of a view: it draws the view into an ARGB_8888 bitmap, writes it as a JPEG at
 * quality 90 into a private folder under the app's files directory, then passes that file to
 * TradeShareImageHelper.saveToCameraAlbum and shows a success or failure toast. The private folder
 * is emptied before each capture, so it holds at most the latest file.
 */
package com.zaldevan.carapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.tradeshare.TradeShareImageHelper;
import com.zaldevan.carapp.ui.CarApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description 截屏
 */
public class ScreenshotUtils {

    private static final String PIC_DIR_NAME = "pic_save_dir"; //截屏文件保存路径名称

    private static final int JPEG_QUALITY = 90; //截屏保存jpeg格式的图片质量

    //保存View到相册
    public static void saveViewToAlbum(@NonNull Activity context, @NonNull View view) {
        String savePath = createSaveFilePath();
        Bitmap bitmap = captureView(view);
        saveBitmap(savePath, bitmap, JPEG_QUALITY);
        bitmap.recycle();
        // saveBitmap prints write errors instead of throwing, so the file's existence is the only
        // check that the JPEG was written.
        if (!new File(savePath).exists()) {
            ToastUtil.showFailToast(R.string.save_to_photo_album_fail);
            return;
        }

        String path = TradeShareImageHelper.saveToCameraAlbum(context, savePath);
        // An empty or null path from saveToCameraAlbum is treated as failure.
        if (TextUtils.isEmpty(path)) {
            //保存失败
            ToastUtil.showFailToast(R.string.save_to_photo_album_fail);
        } else {
            //保存成功
            ToastUtil.showSuccessToast(R.string.save_to_photo_album_success);
        }
    }

    //创建图片保存路径
    private static String createSaveFilePath() {
        CarApp app = CarApp.getInstance();
        String floder = app.getFilesDir().getAbsolutePath() + File.separator + PIC_DIR_NAME;
        File file = new File(floder);
        // Deleting and recreating the folder removes the previous capture; the file name is the
        // current time in milliseconds, with no extension.
        if (file.exists()) {
            FileUtils.deleteRecursively(file);
        }
        file.mkdirs();
        long filetime = System.currentTimeMillis();
        return floder + File.separator + filetime;
    }

    /**
     * 将View转换成Bitmap
     *
     * @param view 要保存的View
     */
    private static Bitmap captureView(@NonNull View view) {
        // The view must already be laid out, since Bitmap.createBitmap throws
        // IllegalArgumentException when the width or height is 0.
        Bitmap bitmap =
                Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static void saveBitmap(String filePath, Bitmap bitmap, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                // Only a failure while flushing or closing deletes the partly written file; a
                // failed open just prints the error.
                e.printStackTrace();
                file.delete();
            }

        }
    }
}
