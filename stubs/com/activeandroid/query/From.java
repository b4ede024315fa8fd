package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's {@code query.From} (not served by any registry): the table part of
 * a SELECT or DELETE, with its WHERE clause (values bound as arguments) and ORDER BY.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final String mHead;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<Object>();
    private String mOrderBy;

    From(Class<? extends Model> type, String head, boolean delete) {
        mType = type;
        mHead = head;
        mDelete = delete;
    }

    /**
     * A second where clause is joined to the first with AND.
     */
    public From where(String clause) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        if (args != null) {
            Collections.addAll(mArguments, args);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(mHead);
        sql.append("FROM ").append(Cache.getTableName(mType));
        if (mWhere != null && mWhere.trim().length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (!mDelete && mOrderBy != null && mOrderBy.trim().length() > 0) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.toString();
    }

    public String[] getArguments() {
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = mArguments.get(i);
            if (value instanceof Model) {
                value = ((Model) value).getId();
            } else if (value != null) {
                value = SQLiteUtils.toSqlValue(value);
            }
            args[i] = value == null ? null : String.valueOf(value);
        }
        return args;
    }

    /**
     * A SELECT returns the rows as models; a DELETE removes the rows, notifies the table's
     * observers and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            SQLiteUtils.execSql(toSql(), getArguments());
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(mType, null), null);
            return null;
        }
        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.rawQuery(toSql(), getArguments());
        try {
            return (List<T>) SQLiteUtils.processCursor(mType, cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The number of rows the WHERE clause matches.
     */
    public int count() {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(Cache.getTableName(mType));
        if (mWhere != null && mWhere.trim().length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        return SQLiteUtils.intQuery(sql.toString(), getArguments());
    }
}
