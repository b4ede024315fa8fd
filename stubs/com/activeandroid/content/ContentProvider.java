/*
 * Maps the first path segment to a model table and an optional second one to a row id, which every
 * query, update and delete adds as a bound id condition.
 */
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's {@code content.ContentProvider} (not served by any registry):
 * serves the model tables as {@code content://<package>/<table>[/<id>]}. Declared in the manifest
 * with the application package as its authority.
 */
public class ContentProvider extends android.content.ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true without setting anything up, while ActiveAndroid's provider initializes the
        // library here, so Cache must already be ready.
        return true;
    }

    public static Uri createUri(Class<? extends Model> type, Long id) {
        StringBuilder uri = new StringBuilder("content://");
        uri.append(getAuthority()).append('/').append(Cache.getTableName(type).toLowerCase());
        if (id != null) {
            uri.append('/').append(id);
        }
        return Uri.parse(uri.toString());
    }

    /**
     * The registered model class of a URI made by {@link #createUri}, or null.
     */
    public static Class<? extends Model> getModelType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        return Cache.getModelType(segments.get(0));
    }

    /**
     * This is private and static here, so a subclass can't change the authority as it can by
     * overriding ActiveAndroid's protected getAuthority.
     */
    private static String getAuthority() {
        return Cache.getContext().getPackageName();
    }

    @Override
    public String getType(Uri uri) {
        Class<? extends Model> type = getModelType(uri);
        if (type == null) {
            return null;
        }
        String table = Cache.getTableName(type).toLowerCase();
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + getAuthority() + "." + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        TableInfo info = tableOf(uri);
        Cursor cursor = Cache.openDatabase().query(info.getTableName(), projection,
                withId(uri, info, selection), withIdArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContextOrCache().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TableInfo info = tableOf(uri);
        long id = Cache.openDatabase().insertOrThrow(info.getTableName(), null, values);
        Uri result = createUri(info.getType(), id);
        getContextOrCache().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TableInfo info = tableOf(uri);
        int count = Cache.openDatabase().delete(info.getTableName(), withId(uri, info, selection),
                withIdArgs(uri, selectionArgs));
        getContextOrCache().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TableInfo info = tableOf(uri);
        SQLiteDatabase db = Cache.openDatabase();
        int count = db.update(info.getTableName(), values, withId(uri, info, selection),
                withIdArgs(uri, selectionArgs));
        getContextOrCache().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private android.content.Context getContextOrCache() {
        return getContext() != null ? getContext() : Cache.getContext();
    }

    private static TableInfo tableOf(Uri uri) {
        Class<? extends Model> type = getModelType(uri);
        if (type == null) {
            throw new IllegalArgumentException("Unknown content URI " + uri);
        }
        return Cache.getTableInfo(type);
    }

    /**
     * A URI ending in a row id limits the selection to that row.
     */
    private static String withId(Uri uri, TableInfo info, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = info.getIdName() + "=?";
        return selection == null || selection.trim().length() == 0 ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = uri.getPathSegments().get(1);
        return args;
    }
}
