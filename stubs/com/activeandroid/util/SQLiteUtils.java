package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's {@code util.SQLiteUtils} (not served by any registry): raw
 * statements and queries on the database, and cursor rows turned into models.
 */
public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSql(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            Cache.openDatabase().execSQL(sql);
        } else {
            Cache.openDatabase().execSQL(sql, bindArgs);
        }
    }

    /**
     * The first column of the first row as an int, or 0 when the query gives no row.
     */
    public static int intQuery(String sql, String[] selectionArgs) {
        Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row of the cursor as a model of the type. The cursor stays open.
     */
    public static <T extends Model> List<T> processCursor(Class<? extends Model> type, Cursor cursor) {
        List<T> models = new ArrayList<T>();
        if (cursor == null || !cursor.moveToFirst()) {
            return models;
        }
        do {
            @SuppressWarnings("unchecked")
            T model = (T) Model.fromCursor(type, cursor);
            models.add(model);
        } while (cursor.moveToNext());
        return models;
    }

    /**
     * The value a Java value is stored as: integers, booleans and dates as Long, decimals as
     * Double, byte arrays as they are, everything else as its string.
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        } else if (value instanceof byte[]) {
            return value;
        }
        return String.valueOf(value);
    }
}
