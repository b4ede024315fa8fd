package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for AndFix's {@code PatchManager} (not served by any registry). Hot fixing is not
 * rebuilt: patches are kept in the app's private "apatch" directory for the app version they were
 * added under, and loading lists them without applying any.
 */
public class PatchManager {
    private static final String TAG = "PatchManager";
    private static final String PREFS_NAME = "_andfix_";
    private static final String KEY_APP_VERSION = "version";

    private final Context mContext;
    private final File mPatchDir;

    public PatchManager(Context context) {
        mContext = context.getApplicationContext();
        mPatchDir = new File(mContext.getFilesDir(), "apatch");
    }

    /**
     * Patches added under another app version are dropped.
     */
    public void init(String appVersion) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_APP_VERSION, null);
        if (saved == null || !saved.equals(appVersion)) {
            removeAllPatch();
            prefs.edit().putString(KEY_APP_VERSION, appVersion).apply();
        }
        if (!mPatchDir.isDirectory()) {
            mPatchDir.mkdirs();
        }
    }

    public void loadPatch() {
        File[] patches = mPatchDir.listFiles();
        if (patches == null) {
            return;
        }
        for (File patch : patches) {
            Log.i(TAG, "patch " + patch.getName() + " kept, hot fixing is not available");
        }
    }

    /**
     * Copies the patch file into the patch directory, so the caller may delete its own copy.
     */
    public void addPatch(String path) throws IOException {
        File source = new File(path);
        if (!mPatchDir.isDirectory() && !mPatchDir.mkdirs()) {
            throw new IOException("cannot create " + mPatchDir);
        }
        File target = new File(mPatchDir, source.getName());
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public void removeAllPatch() {
        File[] patches = mPatchDir.listFiles();
        if (patches == null) {
            return;
        }
        for (File patch : patches) {
            patch.delete();
        }
    }
}
