package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid's {@code Cache} (not served by any registry): holds the application
 * context, the open database and the table information of the model classes.
 */
public final class Cache {
    private static Context sContext;
    private static DatabaseHelper sDatabaseHelper;
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos =
            new HashMap<Class<? extends Model>, TableInfo>();
    private static final List<TableInfo> sRegistered = new ArrayList<TableInfo>();

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        if (sDatabaseHelper != null) {
            if (sContext == configuration.getContext()) {
                return;
            }
            // Another application object (a test runner boots one per test in one JVM) opens the
            // database of its own data directory.
            sDatabaseHelper.close();
            sRegistered.clear();
        }
        sContext = configuration.getContext();
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            // An abstract base such as a shared model superclass has no rows of its own.
            if (java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                continue;
            }
            sRegistered.add(getTableInfo(type));
        }
        sDatabaseHelper = new DatabaseHelper(configuration);
        // Opening creates the tables at once.
        sDatabaseHelper.getWritableDatabase();
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sDatabaseHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return sDatabaseHelper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }

    /**
     * The registered model class whose table has this name (case-insensitive), or null.
     */
    public static synchronized Class<? extends Model> getModelType(String tableName) {
        for (TableInfo info : sRegistered) {
            if (info.getTableName().equalsIgnoreCase(tableName)) {
                return info.getType();
            }
        }
        return null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Configuration configuration) {
            super(configuration.getContext(), configuration.getDatabaseName(), null,
                    configuration.getDatabaseVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Models registered after the file was created get their tables too.
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (TableInfo info : sRegistered) {
                db.execSQL(info.createTableSql());
            }
        }
    }
}
