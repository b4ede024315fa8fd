/*
 * Reads a model class's @Column fields, superclass fields first, into parallel field and
 * column-name lists that createTableSql, toContentValues and loadFromCursor walk by the same
 * index.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Part of the ActiveAndroid stand-in (not served by any registry): the table of one model class,
 * its columns read from the {@code @Column} fields of the class and its superclasses, and the
 * conversion of field values to and from column values.
 */
public final class TableInfo {
    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumnNames = new ArrayList<String>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        // Without @Table the id column here is _id, while ActiveAndroid's default id column name
        // is Id.
        mIdName = table != null ? table.id() : "_id";
        // Superclass columns first, so the table lists them in declaration order from the top.
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                mFields.add(field);
                mColumnNames.add(column.name().length() > 0 ? column.name() : field.getName());
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    public List<String> getColumnNames() {
        return Collections.unmodifiableList(mColumnNames);
    }

    /**
     * CREATE TABLE statement: the integer row id, one column per field and one UNIQUE constraint
     * per column group named by {@code uniqueGroups}.
     */
    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(mTableName).append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            Column column = field.getAnnotation(Column.class);
            // Model-typed fields become a plain INTEGER column with no REFERENCES clause, unlike
            // ActiveAndroid, which declares a foreign key for them.
            sql.append(", ").append(mColumnNames.get(i)).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column.uniqueGroups().length > 0) {
                StringBuilder group = new StringBuilder();
                for (String name : column.uniqueGroups()) {
                    if (group.length() > 0) {
                        group.append(", ");
                    }
                    group.append(name);
                }
                if (!groups.contains(group.toString())) {
                    groups.add(group.toString());
                }
            }
        }
        for (String group : groups) {
            sql.append(", UNIQUE (").append(group).append(')');
        }
        return sql.append(')').toString();
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            String name = mColumnNames.get(i);
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Model) {
                values.put(name, ((Model) value).getId());
            } else {
                Object sqlValue = SQLiteUtils.toSqlValue(value);
                if (sqlValue instanceof Long) {
                    values.put(name, (Long) sqlValue);
                } else if (sqlValue instanceof Double) {
                    values.put(name, (Double) sqlValue);
                } else if (sqlValue instanceof byte[]) {
                    values.put(name, (byte[]) sqlValue);
                } else {
                    values.put(name, String.valueOf(sqlValue));
                }
            }
        }
        return values;
    }

    /**
     * Fills the fields from the current row. Columns missing from the cursor (a projection) leave
     * their fields as they are; a NULL leaves primitive fields at their default.
     */
    void loadFromCursor(Model model, Cursor cursor) {
        int idIndex = cursor.getColumnIndex(mIdName);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            model.setId(cursor.getLong(idIndex));
        }
        for (int i = 0; i < mFields.size(); i++) {
            int index = cursor.getColumnIndex(mColumnNames.get(i));
            if (index < 0) {
                continue;
            }
            Field field = mFields.get(i);
            Class<?> type = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else {
                    field.set(model, readValue(type, cursor, index));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.length() > 0 ? s.charAt(0) : '\0';
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == Calendar.class) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(cursor.getLong(index));
            return calendar;
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type.asSubclass(Enum.class), cursor.getString(index));
        } else if (Model.class.isAssignableFrom(type)) {
            return Model.load((Class<? extends Model>) type, cursor.getLong(index));
        }
        return null;
    }

    /**
     * The SQLite type of a field type, or null for a type that can't be stored.
     */
    static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class
                || type == Calendar.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }
}
