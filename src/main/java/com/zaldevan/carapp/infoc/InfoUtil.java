/*
 * Prepares and locates the on-disk files for info records. checkInfoFiles copies the
 * controlInfo.ini asset, and the tableInfo.ini asset when enabled, into the CommonBase cache
 * directory under a shared lock. It skips a copy when the stored file already matches, and parses
 * the table asset into a static prefix-to-columns map that getTableColumns later reads. The path
 * helpers build per-table names under the app files directory from the same prefixes buildInfoKey
 * uses. The remaining static helpers handle gzip, day counting, record bytes and text trimming.
 */
package com.zaldevan.carapp.infoc;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaldevan.carapp.cache.CommonBase;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.IoUtils;
import com.zaldevan.carapp.util.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class InfoUtil {

    public static final String controlInfoFileName = "controlInfo.ini";
    public static final String tableInfoFileName = "tableInfo.ini";
    private static final String TAG = "InfoUtil";
    /**
     * Shared by buildInfoKey and getInfoPath, so the key and the directory name agree; table 12
     * gives info_12 for both.
     */
    public final static String infoFilePrefix = "info_";
    public final static String forceInfoFilePrefix = "info_force_";
    public final static String infoGetKey = "infoc_get";
    public final static String forceInfoGetKey = "infoc_force_get";
    public final static char UNDERSCORE = '_';
    /**
     * Splits each tableInfo.ini line into a table prefix followed by its column names.
     */
    public final static String fieldSeparator = ":";
    public final static String infoFileSuffix = ".info";
    public final static String info2FileSuffix = ".info2";

    public static final String logTag = "KInfoc";

    public static boolean debugEnabled = false;

    /**
     * Filled only by parseTableInfo, which clears it first, so it reflects the last parsed
     * tableInfo asset; getTableColumns reads it without taking the lock.
     */
    private static Map<String, HashSet<String>> tableInfoMap = new HashMap<String, HashSet<String>>();

    /**
     * Serializes the copy-and-parse section of checkInfoFiles so concurrent callers don't write
     * the same target files or refill tableInfoMap together.
     */
    private static final Object lock = new Object();

    /*
     * 检查info配置文件是否就绪：检查前会把assets中的info配置文件拷贝到infoc缓存目录。
     */
    public static boolean checkInfoFiles(Context context) {
        boolean res = false;
        // Log output in this method is gated on isWifi rather than on a debug flag.
        if (CommonBase.getInstance().isWifi()) {
            Log.e(logTag, "InfoUtil try check Info File");
        }
        if (context == null) {
            return res;
        }
        // Outside debuggable builds no asset is copied; the method returns whatever isTablet
        // reports, or false if that throws.
        if (CommonBase.getInstance().isDebuggable() == false) {
            try {
                res = CommonBase.getInstance().isTablet();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
        synchronized (lock) {
            if (CommonBase.getInstance().isWifi()) {
                Log.e(logTag, "InfoUtil begin check Info File");
            }

            File infoCacheDir = CommonBase.getInstance().getCacheDir();
            // A null cache directory leaves res false.
            if (infoCacheDir != null) {
                String cacheDirPath = infoCacheDir.getAbsolutePath();
                if (CommonBase.getInstance().isWifi()) {
                    Log.e(logTag, "InfoUtil begin check Info file in " + cacheDirPath);
                }
                // Starts true so that a disabled table info step does not block success; only the
                // control file then decides.
                boolean tableInfoFlag = true;
                if (cacheDirPath != null) {
                    if (CommonBase.getInstance().isTableInfoEnabled()) {
                        String targetFileName = cacheDirPath + File.separatorChar + tableInfoFileName;
                        tableInfoFlag = copyAssetToFile(context, "tableInfo.ini",
                                targetFileName, true);
                        if (CommonBase.getInstance().isWifi()) {
                            Log.e(logTag, "InfoUtil check table info file: " + targetFileName
                                    + ", res->" + tableInfoFlag);
                        }
                    }
                    String targetFileName = cacheDirPath + File.separatorChar + controlInfoFileName;
                    boolean controlInfoFlag = copyAssetToFile(context, "controlInfo.ini",
                            targetFileName, false);
                    if (CommonBase.getInstance().isWifi()) {
                        Log.e(logTag, "InfoUtil begin check control info file: " + targetFileName
                                + ", res->" + controlInfoFlag);
                    }
                    // Both copies must succeed; a failed table copy fails the whole check even
                    // when the control file is in place.
                    if (tableInfoFlag && controlInfoFlag) {
                        res = true;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the column set parsed for the prefix, or null if the prefix was absent or no table
     * info has been parsed yet.
     */
    public static HashSet<String> getTableColumns(String tablePrefix) {
        if (tableInfoMap == null) {
            return null;
        }
        return tableInfoMap.get(tablePrefix);

    }

    /**
     * Rebuilds tableInfoMap from the asset text: the line "t1:a::b" maps t1 to {a, b}, since empty
     * column fields are dropped. Lines with an empty prefix are skipped, and a repeated prefix
     * replaces the earlier entry.
     */
    private static void parseTableInfo(String content) {
        tableInfoMap.clear();
        BufferedReader reader = new BufferedReader(new StringReader(content));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] items = line.split(fieldSeparator);
                // String.split drops trailing empty strings, so a line like "::" yields zero items
                // and is skipped here.
                if (items == null || items.length <= 0) {
                    continue;
                }
                String tablePrefix = items[0];
                if (TextUtils.isEmpty(tablePrefix)) {
                    continue;
                }
                HashSet<String> tableColumns = new HashSet<String>();
                for (int i = 1; i < items.length; i++) {
                    if (!TextUtils.isEmpty(items[i])) {
                        tableColumns.add(items[i]);
                    }
                }
                tableInfoMap.put(tablePrefix, tableColumns);
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies the named asset to desPath unless the existing file already matches, returning true
     * on a match or a completed copy. When isTableInfo is set, the asset text is also parsed into
     * tableInfoMap before the comparison, so the map is filled even when the copy is skipped.
     */
    private static boolean copyAssetToFile(Context context, String zipFile, String desPath, boolean isTableInfo) {
        if (context == null) {
            return false;
        }
        boolean result = true;

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        String md5 = null;
        try {
            inputStream = assetManager.open(zipFile);
            // md5 holds the asset's whole text, not a digest; it stays null if the asset can't be
            // opened or read.
            md5 = IoUtils.readToString(inputStream);
        } catch (IOException e) {
        }

        if (isTableInfo && md5 != null) {
            parseTableInfo(md5);
        }

        try {
            File f = new File(desPath);
            // Anything already at desPath that doesn't match is removed first: a file is deleted,
            // and a directory is deleted recursively.
            if (f.exists()) {
                if (f.isFile()) {
                    String fileMD5 = CommonBase.getInstance().readFile(f);
                    // 与assets内容的md5一致则无需重新拷贝
                    if (fileMD5.equals(Md5Util.md5(md5))) {
                        return true;
                    }
                    f.delete();
                } else {
                    FileUtils.deleteRecursively(new File(desPath));
                }
            }

            InputStream assetStream = null;
            try {
                // The asset is opened a second time because readToString consumed the first
                // stream.
                assetStream = assetManager.open(zipFile);
            } catch (IOException e) {
            }
            FileOutputStream diskOutputStream = null;
            if (assetStream != null) {
                try {
                    diskOutputStream = new FileOutputStream(desPath);
                } catch (IOException e) {
                }
            }
            try {
                byte[] buf = new byte[1024 * 4];
                int readLen;
                // If the asset could not be opened, assetStream is null here, and the resulting
                // exception reaches the outer catch, which returns false.
                while ((readLen = assetStream.read(buf)) > 0) {
                    diskOutputStream.write(buf, 0, readLen);
                }
                assetStream.close();
                diskOutputStream.flush();
                diskOutputStream.close();
            } catch (IOException e) {
                // A read or write failure mid-copy returns false, and whatever was written so far
                // stays at desPath.
                result = false;
            } finally {
                IoUtils.closeQuietly(assetStream);
                IoUtils.closeQuietly(diskOutputStream);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    /**
     * @param force  true 表示是force.info false 否
     * @param get    true 表示返回get的key
     * @param tableId 表id
     */
    public static String buildInfoKey(boolean force, boolean get, int tableId) {
        // With get set, the table id is ignored and one of two fixed keys comes back. Otherwise
        // the prefix is joined with the id, so force=true and tableId=5 give info_force_5.
        if (get) {
            if (force) {
                return forceInfoGetKey;
            }
            return infoGetKey;
        }
        if (force) {
            return forceInfoFilePrefix + Integer.toString(tableId);
        } else {
            return infoFilePrefix + Integer.toString(tableId);
        }
    }

    /**
     * Returns the per-table path under the files directory only if it already exists as a
     * directory, and null otherwise; unlike getInfoDir, nothing is created here.
     */
    public static File getInfoFile(Context context, int tableId) {
        File infoFile = null;
        File file = getInfoPath(context, tableId);
        infoFile = asExistingDirectory(file);
        return infoFile;
    }

    public static File getForceInfoFile(Context context, int tableId) {
        File infoFile = null;
        File file = getForceInfoPath(context, tableId);
        infoFile = asExistingDirectory(file);
        return infoFile;
    }

    /**
     * The context is not used; the CommonBase cache directory is returned if it exists as a
     * directory.
     */
    public static File getCurrentInfoFile(Context context) {
        return asExistingDirectory(CommonBase.getInstance().getCacheDir());
    }

    /**
     * Builds the path without touching the disk; the result is null only when the context or its
     * files directory is null.
     */
    public static File getInfoPath(Context context, int tableId) {
        File infoFile = null;
        File infoDir = null;
        if (context != null) {
            infoDir = context.getFilesDir();
        }
        if (infoDir != null) {
            infoFile = new File(infoDir, infoFilePrefix + Integer.toString(tableId));
        }
        return infoFile;
    }

    public static File getForceInfoPath(Context context, int tableId) {
        File infoFile = null;
        File infoDir = null;
        if (context != null) {
            infoDir = context.getFilesDir();
        }
        if (infoDir != null) {
            infoFile = new File(infoDir, forceInfoFilePrefix + Integer.toString(tableId));
        }
        return infoFile;
    }

    /**
     * Returns the argument only when it is an existing directory, and null for null, a regular
     * file or a missing path.
     */
    public static File asExistingDirectory(File file) {
        File result = null;
        if (file == null) {
            result = null;
        } else if (!file.isDirectory()) {
            result = null;
        } else if (!file.exists()) {
            result = null;
        } else {
            result = file;
        }
        return result;
    }

    /**
     * Rounds elapsed time to the nearest whole day: 36 hours ago gives 1.5 + 0.5 = 2, and 11 hours
     * gives 0.96, truncated to 0. A future timestamp gives a negative count because the cast
     * truncates toward zero, so -36 hours gives -1.
     */
    public static long daysSince(long ms) {
        long days = 0;
        long len = System.currentTimeMillis() - ms;
        days = (long) (((double) len) / (1000.0 * 60 * 60 * 24) + 0.5);
        return days;
    }

    /**
     * Always ends by throwing a RuntimeException. Its message joins both paths with their sizes (0
     * when not a regular file), the matching /proc/self/maps line and any read error.
     */
    public static void throwDebugInfo() {
        long osSize = 0;
        long os2Size = 0;
        String osPath = CommonBase.getInstance().getOsVersion();
        String os2Path = CommonBase.getInstance().getOs2();
        File osFile = new File(osPath);
        if (osFile.exists() && osFile.isFile()) {
            osSize = osFile.length();
        }
        File os2File = new File(os2Path);
        if (os2File.exists() && os2File.isFile()) {
            os2Size = os2File.length();
        }
        String osMaps = "";
        String osMapsError = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            // The first maps line is read and then overwritten inside the loop, so it is never
            // tested against the model string.
            String line = reader.readLine();
            do {
                line = reader.readLine();
                // Reaching the end with no match leaves an empty mem field.
                if (line == null) {
                    line = "";
                    break;
                }
                if (line.contains(CommonBase.getInstance().getModel())) {
                    break;
                }
            } while (true);
            osMaps = line;
        } catch (Exception e) {
            osMapsError = e.getMessage();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        String msg = osPath + ":" + osSize + "--" + os2Path + ":" + os2Size
                + "--mem: " + osMaps + "--exp:" + osMapsError;
        throw new RuntimeException(msg);
    }

    public static String getDefaultValue() {
        return null;
    }

    /**
     * Concatenates the three values and encodes them with the platform default charset; tag "a",
     * tableId 7 and record "x" give the bytes of "a7x".
     */
    public static byte[] encodeRecord(Context context, String tag, int tableId, String record) {
        return (tag + tableId + record).getBytes();
    }

    /**
     * Returns 0 for any input and does no other work.
     */
    public static int sendInfo(Context context, String tag, int tableId, String record) {
        return 0;
    }

    /**
     * Returns 0 when the table directory doesn't exist. The long size is narrowed to int, so a
     * value past Integer.MAX_VALUE wraps.
     */
    public static int getInfoSize(Context context, int tableId) {
        File infoFile = getInfoFile(context, tableId);
        int size = 0;
        if (infoFile != null) {
            String path = infoFile.getAbsolutePath();
            size = (int) FileUtils.getFileSize(new File(path));
        }
        return size;
    }

    /**
     * Unlike getForceInfoFile, this creates the directory, first deleting a regular file that
     * occupies the path. The result of mkdir is not checked; the return is non-null whenever
     * something exists at the path afterwards.
     */
    public static File getForceInfoDir(Context context, int tableId) {
        File infoDir = null;
        File tentative = getForceInfoPath(context, tableId);
        if (tentative != null) {
            if (tentative.exists()) {
                if (tentative.isFile()) {
                    tentative.delete();
                    tentative.mkdir();
                }
            } else {
                tentative.mkdir();
            }

            if (tentative.exists()) {
                infoDir = tentative;
            }
        }
        return infoDir;
    }

    /**
     * Uses the same creation steps as getForceInfoDir, under the info_ prefix instead of
     * info_force_.
     */
    public static File getInfoDir(Context context, int tableId) {
        File infoDir = null;
        File tentative = getInfoPath(context, tableId);
        if (tentative != null) {
            if (tentative.exists()) {
                if (tentative.isFile()) {
                    tentative.delete();
                    tentative.mkdir();
                }
            } else {
                tentative.mkdir();
            }

            if (tentative.exists()) {
                infoDir = tentative;
            }
        }
        return infoDir;
    }

    private static final int bufferSize = 1024;

    /**
     * Compresses everything from in into out in 1 KB chunks until end of stream. finish writes the
     * gzip trailer, and close also closes out, while in is left open for the caller.
     */
    public static void gzipStream(InputStream in, OutputStream out) throws Exception {
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        byte[] buf = new byte[bufferSize];
        int index = 0;
        while ((index = in.read(buf, 0, bufferSize)) != -1) {
            zipOut.write(buf, 0, index);
        }
        zipOut.finish();
        zipOut.close();
    }

    /**
     * Cuts the text at the first newline, carriage return or NUL, so {'a','b','\n','c'} gives
     * "ab". An array without those characters is copied whole, and null gives null.
     */
    public static String charsToString(char[] chars) {
        if (chars != null) {
            for (int index = 0; index < chars.length; index++) {
                final char current = chars[index];
                if (current == '\n' || current == '\r' || current == '\0') {
                    return new String(chars, 0, index);
                }
            }
            return new String(chars);
        }
        return null;
    }
}
