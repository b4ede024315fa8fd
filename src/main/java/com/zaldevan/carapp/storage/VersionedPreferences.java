/*
 * Gives each subclass its own private SharedPreferences file with a stored version number, and
 * runs a one-time hook when that version rises. The constructor compares the requested version
 * with the stored one. It calls onCreate on first use or onUpgrade for a higher version, then
 * records the new version.
 */
package com.zaldevan.carapp.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevan.carapp.ui.CarApp;

/**
 * 带版本号的{@link android.content.SharedPreferences},
 * 可用来保存需要兼容版本升级的数据。
 * 封装了对版本号的判断和约束。
 */
public abstract class VersionedPreferences {

    /**
     * 保存的版本号的key
     */
    private static final String KEY_VERSION_CODE = "version_code";

    /**
     * 用来保存数据的{@link android.content.SharedPreferences}
     */
    protected final SharedPreferences prefs;
    /**
     * 对应的编辑器{@link android.content.SharedPreferences.Editor}
     */
    protected final SharedPreferences.Editor editor;

    /**
     * 建立一个版本化的preferences
     *
     * @param name       {@link android.content.SharedPreferences}名称
     * @param newVersion 版本号，从1开始递增，版本号不能小于1，不能低于已存的版本号
     */
    protected VersionedPreferences(String name, int newVersion) {
        if (newVersion < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + newVersion);
        }

        prefs = CarApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();

        // A file that never stored a version reads 0, which is why versions must start at 1.
        final int oldVersion = prefs.getInt(KEY_VERSION_CODE, 0);

        // 不允许降版本
        if (newVersion < oldVersion) {
            throw new IllegalArgumentException("Not Permission: newVersion(" + newVersion +
                    ") < oldVersion(" + oldVersion + ")");
        }

        // Equal versions do nothing. For example, stored 2 with new 3 calls onUpgrade(2, 3) and
        // then stores 3.
        if (newVersion > oldVersion) {
            // These hooks run inside the superclass constructor, before subclass field
            // initializers and constructor bodies, so overrides must not rely on subclass fields.
            if (oldVersion == 0) {
                // 第一次使用
                onCreate();
            } else {
                onUpgrade(oldVersion, newVersion);
            }

            // This uses the same editor the hooks can write to, so this apply also commits their
            // pending edits. If a hook throws, the version is not stored and the hook runs again
            // on the next construction.
            editor.putInt(KEY_VERSION_CODE, newVersion).apply();
        }
    }

    /**
     * 第一次使用
     */
    protected void onCreate() {
        // create nothing
    }

    /**
     * 如果版本号增高的处理逻辑
     *
     * @param oldVersion -- 已保存版本号
     * @param newVersion -- 新的版本号
     */
    protected void onUpgrade(int oldVersion, int newVersion) {
        // upgrade nothing
    }

}
