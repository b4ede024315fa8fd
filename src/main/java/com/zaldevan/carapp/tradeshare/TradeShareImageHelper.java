/*
 * Copies a local image into the device's photo gallery and returns where the copy ended up, or an
 * empty string when a step fails. saveToCameraAlbum picks the route: below Android M, or when DCIM
 * has no Camera folder, it hands the file to MediaStore and turns the returned content URI back
 * into a file path through getImagePathFromUri. Otherwise it copies the file under a random name
 * into that Camera folder and asks the media scanner to index it. All methods are static and share
 * no state.
 */
package com.zaldevan.carapp.tradeshare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

public class TradeShareImageHelper {
    /**
     * Returns "" when the source path is empty, the file is missing or the parent folder cannot be
     * made; the MediaStore route returns whatever the DATA column holds, so callers should check
     * the result with TextUtils.isEmpty.
     */
    public static String saveToCameraAlbum(Context context, String sourcePath) {
        // check parameters
        if (TextUtils.isEmpty(sourcePath)) {
            return "";
        }
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return "";
        }

        LogUtil.log("SDK_INT = " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return saveViaMediaStore(context, sourcePath);
        } else {
            // search for Camera folder
            String cameraPath = "";
            File dcimRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (null != dcimRoot && dcimRoot.exists()) {
                File[] dcimChild = dcimRoot.listFiles();
                if (null != dcimChild && dcimChild.length > 0) {
                    // Only direct children of DCIM are checked, and the first folder named Camera
                    // in any letter case wins, e.g. DCIM/camera or DCIM/CAMERA; nested folders are
                    // not searched.
                    for (File file : dcimChild) {
                        if (null != file && file.isDirectory()) {
                            String directoryName = file.getName();
                            if (!TextUtils.isEmpty(directoryName) && directoryName.equalsIgnoreCase("Camera")) {
                                cameraPath = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(cameraPath)) {
                return saveViaMediaStore(context, sourcePath);
            }

            // if Camera folder found, save it directly
            String filename = UUID.randomUUID().toString() + ".jpg";
            // A random UUID name keeps repeated saves of the same source from overwriting each
            // other; the .jpg extension is fixed whatever the source format is.
            String desFilePath = cameraPath + File.separator + filename;
            LogUtil.log("desFilePath = " + desFilePath + " sourcePath = " + sourcePath);
            File desFile = new File(desFilePath);
            if (ensureParentDirectory(desFile)) {
                FileUtils.copyFile(sourceFile, desFile);
                // ask the media scanner to index the new file
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + desFilePath)));
                return desFilePath;
            }
        }

        return "";
    }

    private static String saveViaMediaStore(Context context, String sourcePath) {
        try {
            // insertImage stores a copy with empty title and description and returns its content
            // URI as a string, or null on failure, so the URL is checked before it is parsed.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    sourcePath, "", "");
            if (!TextUtils.isEmpty(url)) {
                return getImagePathFromUri(context, Uri.parse(url));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getImagePathFromUri(Context context, Uri imageUri) {
        Cursor cs = null;
        try {
            final String[] projection = {MediaStore.Images.Media.DATA};
            cs = context.getContentResolver().query(imageUri, projection, null, null, null);

            if (null == cs) {
                return "";
            }

            // The DATA column holds the file system path; a negative index means the provider
            // lacks it, and the method falls through to return "".
            int columnIndex = cs.getColumnIndex(MediaStore.Images.Media.DATA);
            if (columnIndex >= 0) {
                cs.moveToFirst();
                return cs.getString(columnIndex);
            }
        } finally {
            if (null != cs) {
                cs.close();
            }
        }

        return "";
    }

    /**
     * Returns true when the parent directory already exists, and otherwise returns the result of
     * mkdirs; a target with no parent, such as a bare file name, yields false.
     */
    private static boolean ensureParentDirectory(File targetFile) {
        File parentFile = targetFile.getParentFile();
        return parentFile != null && (parentFile.exists() || !parentFile.isDirectory()
                && parentFile.mkdirs());
    }

}
