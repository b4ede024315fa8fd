/*
 * The disk level here is plain files named by key hash and trimmed by modification time. DualCache
 * 2.x keeps its disk level in the DiskLruCache library instead, with that library's journal and
 * its own eviction.
 */
package com.vincentbrison.openlibraries.android.dualcache;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for DualCache 2.x's {@code DualCache} (2.x is not served by any registry): a two-level
 * cache. Values are serialized to strings; the RAM level is an LRU map bounded in bytes, the disk
 * level one file per key in the configured directory, the least recently used files removed once
 * the directory exceeds its size. A read that misses RAM but hits disk fills RAM again.
 */
public class DualCache<T> {
    private static final String TAG = "DualCache";

    private final String mId;
    private final boolean mLogEnabled;
    private final int mRamMaxBytes;
    private final CacheSerializer<T> mRamSerializer;
    private final int mDiskMaxBytes;
    private final File mDiskDirectory;
    private final CacheSerializer<T> mDiskSerializer;
    private final LinkedHashMap<String, String> mRam = new LinkedHashMap<String, String>(16, 0.75f, true);
    private long mRamBytes;

    DualCache(String id, boolean logEnabled, int ramMaxBytes, CacheSerializer<T> ramSerializer,
              int diskMaxBytes, File diskDirectory, CacheSerializer<T> diskSerializer) {
        mId = id;
        mLogEnabled = logEnabled;
        mRamMaxBytes = ramMaxBytes;
        mRamSerializer = ramSerializer;
        mDiskMaxBytes = diskMaxBytes;
        mDiskDirectory = diskDirectory;
        mDiskSerializer = diskSerializer;
    }

    public synchronized void put(String key, T object) {
        if (mRamSerializer != null) {
            putInRam(key, mRamSerializer.toString(object));
        }
        if (mDiskSerializer != null && mDiskDirectory != null) {
            writeFile(key, mDiskSerializer.toString(object));
        }
    }

    /**
     * The cached object, or null when neither level holds the key.
     */
    public synchronized T get(String key) {
        if (mRamSerializer != null) {
            String data = mRam.get(key);
            if (data != null) {
                log("ram hit " + key);
                return mRamSerializer.fromString(data);
            }
        }
        if (mDiskSerializer != null && mDiskDirectory != null) {
            String data = readFile(key);
            if (data != null) {
                log("disk hit " + key);
                T object = mDiskSerializer.fromString(data);
                if (mRamSerializer != null && object != null) {
                    putInRam(key, mRamSerializer.toString(object));
                }
                return object;
            }
        }
        log("miss " + key);
        return null;
    }

    public synchronized void delete(String key) {
        String old = mRam.remove(key);
        if (old != null) {
            mRamBytes -= sizeOf(old);
        }
        if (mDiskDirectory != null) {
            File file = fileOf(key);
            if (file.exists() && !file.delete()) {
                log("could not delete " + file);
            }
        }
    }

    private void putInRam(String key, String data) {
        String old = mRam.put(key, data);
        if (old != null) {
            mRamBytes -= sizeOf(old);
        }
        mRamBytes += sizeOf(data);
        Iterator<Map.Entry<String, String>> eldest = mRam.entrySet().iterator();
        while (mRamBytes > mRamMaxBytes && eldest.hasNext()) {
            Map.Entry<String, String> entry = eldest.next();
            mRamBytes -= sizeOf(entry.getValue());
            eldest.remove();
        }
    }

    private static long sizeOf(String data) {
        return data.length() * 2L;
    }

    private void writeFile(String key, String data) {
        if (!mDiskDirectory.isDirectory() && !mDiskDirectory.mkdirs()) {
            log("could not create " + mDiskDirectory);
            return;
        }
        File file = fileOf(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            log("write failed " + e);
        } finally {
            close(out);
        }
        trimDisk();
    }

    private String readFile(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The last read makes the file the most recently used one.
            file.setLastModified(System.currentTimeMillis());
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            log("read failed " + e);
            return null;
        } finally {
            close(in);
        }
    }

    private void trimDisk() {
        File[] files = mDiskDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        while (total > mDiskMaxBytes) {
            File oldest = null;
            for (File f : files) {
                if (f != null && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            if (oldest == null) {
                break;
            }
            total -= oldest.length();
            oldest.delete();
            for (int i = 0; i < files.length; i++) {
                if (files[i] == oldest) {
                    files[i] = null;
                }
            }
        }
    }

    /**
     * Keys may hold any character, so the file is named after the key's MD5.
     */
    private File fileOf(String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDiskDirectory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void log(String message) {
        if (mLogEnabled) {
            Log.d(TAG, mId + ": " + message);
        }
    }
}
