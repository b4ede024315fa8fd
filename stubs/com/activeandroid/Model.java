package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;

/**
 * Stand-in for ActiveAndroid's {@code Model} (not served by any registry): a row of the table of
 * its class. {@link #save()} inserts or updates the row and returns its id, {@link #delete()}
 * removes it; both notify the observers of the table's content URI.
 */
public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Inserts a new row, or updates the row this model was loaded from. Returns the row id. A
     * unique constraint violation on insert throws SQLiteConstraintException.
     */
    public Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = info.toContentValues(this);
        if (mId != null) {
            int updated = db.update(info.getTableName(), values, info.getIdName() + "=?",
                    new String[]{String.valueOf(mId)});
            if (updated == 0) {
                // The row was deleted meanwhile: write it again under the same id.
                values.put(info.getIdName(), mId);
                db.insertOrThrow(info.getTableName(), null, values);
            }
        } else {
            mId = db.insertOrThrow(info.getTableName(), null, values);
        }
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
        return mId;
    }

    public void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?",
                new String[]{String.valueOf(mId)});
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
    }

    /**
     * Reads the row with this id, or returns null when there is none.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        Cursor cursor = Cache.openDatabase().rawQuery("SELECT * FROM " + info.getTableName()
                + " WHERE " + info.getIdName() + "=?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? fromCursor(type, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A new instance of the type filled from the cursor's current row.
     */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        T model;
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Model " + type.getName() + " needs a no-argument constructor", e);
        }
        Cache.getTableInfo(type).loadFromCursor(model, cursor);
        return model;
    }
}
