/*
 * Gathers file helpers: reading a channel marker from the installed APK and caching it in
 * ConfPrefs per version code, measuring and clearing Universal Image Loader's caches, turning a
 * content Uri into a file Uri, and copying, reading, writing and deleting files. The methods are
 * independent static calls, and most failures are printed and then returned as null or false
 * rather than thrown.
 */
package com.zaldevan.carapp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.storage.ConfPrefs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @description 文件IO相关
 */
public final class FileUtils {

    private static final String SCHEME_CONTENT = "content";
    private static final String CHANNEL_KEY = "rrc_channel";
    private static final String VERSION_CODE_KEY = "rrc_versionCode";

    /**
     * 通过读取 apk 配置文件来获取渠道信息
     */
    public static String getChannel(Context context) {
        // The cached version code defaults to 1 when none is stored, so on a fresh install whose
        // version is not 1 the APK is scanned.
        int versionCode = ConfPrefs.getInt(context, VERSION_CODE_KEY, 1);
        String strChannel = ConfPrefs.getString(CHANNEL_KEY);

        //当信息不存在或版本发生变化时才从 apk 读取
        if (TextUtils.isEmpty(strChannel)
                || versionCode != VersionUtil.getVersionCode()) {
            // Reset before scanning so that a failed or fruitless scan leaves an empty name, which
            // the '#' check below turns into null.
            strChannel = "";
            String path = context.getApplicationInfo().sourceDir;
            ZipFile zf = null;
            try {
                zf = new ZipFile(path);
                Enumeration<? extends ZipEntry> zes = zf.entries();
                while (zes.hasMoreElements()) {
                    ZipEntry zipEntry = zes.nextElement();
                    String name = zipEntry.getName();
                    // The first entry whose name starts with this prefix wins, and its full entry
                    // name, prefix included, becomes the channel string.
                    if (name.startsWith("META-INF/rrc")) {
                        strChannel = name;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zf != null) {
                        zf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //只接受包含 '#' 的渠道名
            if (!TextUtils.isEmpty(strChannel) && strChannel.contains("#")) {
                ConfPrefs.putInt(VERSION_CODE_KEY, VersionUtil.getVersionCode());
                ConfPrefs.putString(CHANNEL_KEY, strChannel);
            } else {
                strChannel = null;
            }
        }

        return strChannel;
    }

    /**
     * Counts null as 0 bytes, a plain file as its length and a directory as the recursive sum of
     * its children; an unreadable or empty directory adds 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f == null) {
            return size;
        }
        if (!f.isDirectory()) {
            size = f.length();
        } else {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                return size;
            }
            for (int i = 0; i < files.length; i++) {
                size += getFileSize(files[i]);
            }
        }
        return size;
    }

    /**
     * Reports the byte size of Universal Image Loader's disk cache directory by walking it with
     * getFileSize.
     */
    public static long getCacheSize() {
        return getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    public static void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Nullable
    public static Uri resolveContentUri(Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        // Only content Uris are queried; a file Uri or any other scheme returns null rather than
        // the input Uri.
        if (TextUtils.equals(SCHEME_CONTENT, scheme)) {
            Cursor cursor =
                    context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final String imagePath = cursor.getString(0);
                    cursor.close();
                    uri = Uri.parse("file://" + imagePath);
                } else {
                    cursor.close();
                    uri = null;
                }
            } else {
                uri = null;
            }
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * 拷贝文件到指定目录
     *
     * @param source 源文件
     * @param dest   目标
     */
    public static void copyFile(File source, File dest) {
        FileChannel from = null;
        FileChannel to = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            //get the source/target channel
            from = fis.getChannel();
            to = fos.getChannel();
            // Copies the source's whole current size in one channel transfer from offset 0; dest
            // is opened as a file and overwritten, so it must be a file path rather than a
            // directory.
            from.transferTo(0, from.size(), to);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (from != null) {
                    from.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (to != null) {
                    to.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 读取文件，全部在内存中读取
     *
     * @param filePath 要读取的 File 的绝对路径
     * @return 文件的内容
     */
    @Nullable
    public static String readFile(String filePath) {
        BufferedReader br = null;
        String result = null;
        try {
            br = new BufferedReader(new FileReader(filePath));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                // Every line, the last included, gets a trailing newline, so a file holding "a\nb"
                // with no final newline reads back as "a\nb\n" and an empty file yields ""; any
                // open or read failure yields null.
                sb.append("\n");
                line = br.readLine();
            }
            result = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean writeString(String string, String filePath) {
        PrintWriter out = null;
        boolean succ = true;
        try {
            // PrintWriter reports write errors only through checkError, so succ stays true once
            // the file opens; only FileNotFoundException turns it false.
            out = new PrintWriter(filePath);
            out.print(string);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            succ = false;
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return succ;
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, returning
     * false with the rest left in place; a directory whose listing fails also returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static boolean ensureDir(String path) {
        File file = new File(path);
        // An existing path counts as success only if it is already a directory; a regular file
        // with that name returns false and is left untouched.
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    public static boolean writeBytes(String path, byte[] data) {
        // succ turns false only on an IOException from opening or writing; the finally block hands
        // the stream to IoUtils.closeQuietly either way.
        boolean succ = true;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            succ = false;
        } finally {
            IoUtils.closeQuietly(bos);
        }

        return succ;
    }
}
