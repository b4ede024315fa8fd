package com.vincentbrison.openlibraries.android.dualcache;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for DualCache 2.x's {@code Builder} (2.x is not served by any registry): configures a
 * {@link DualCache} with a RAM layer and a disk layer, each storing serialized strings.
 */
public class Builder<T> {
    private final String mId;
    private final int mAppVersion;
    private boolean mLogEnabled;
    private int mRamMaxBytes;
    private CacheSerializer<T> mRamSerializer;
    private int mDiskMaxBytes;
    private File mDiskDirectory;
    private CacheSerializer<T> mDiskSerializer;

    public Builder(String id, int appVersion, Class<T> clazz) {
        mId = id;
        mAppVersion = appVersion;
    }

    public Builder<T> enableLog() {
        mLogEnabled = true;
        return this;
    }

    public Builder<T> useSerializerInRam(int maxRamSizeBytes, CacheSerializer<T> serializer) {
        mRamMaxBytes = maxRamSizeBytes;
        mRamSerializer = serializer;
        return this;
    }

    /**
     * Private files live in the app's own cache dir, others in its external cache dir when there
     * is one.
     */
    public Builder<T> useSerializerInDisk(int maxDiskSizeBytes, boolean usePrivateFiles,
                                          CacheSerializer<T> serializer, Context context) {
        File base = usePrivateFiles ? context.getCacheDir() : context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        mDiskMaxBytes = maxDiskSizeBytes;
        mDiskDirectory = new File(base, "dualcache_" + mId + "_" + mAppVersion);
        mDiskSerializer = serializer;
        return this;
    }

    public DualCache<T> build() {
        return new DualCache<T>(mId, mLogEnabled, mRamMaxBytes, mRamSerializer, mDiskMaxBytes,
                mDiskDirectory, mDiskSerializer);
    }
}
