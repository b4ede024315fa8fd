package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for ActiveAndroid's {@code ActiveAndroid} (not served by any registry): opens the
 * database with the tables of the configured models, and runs transactions on it.
 */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
