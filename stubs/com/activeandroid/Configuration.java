/*
 * Holds the context, database name, version and model list that Cache.initialize reads.
 */
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's {@code Configuration} (not served by any registry): the context,
 * database file and the model classes whose tables are created.
 */
public class Configuration {
    private static final String DEFAULT_DATABASE_NAME = "activeandroid.db";
    private static final int DEFAULT_DATABASE_VERSION = 1;

    private final Context mContext;
    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private final List<Class<? extends Model>> mModelClasses;

    private Configuration(Context context, String databaseName, int databaseVersion,
                          List<Class<? extends Model>> modelClasses) {
        mContext = context;
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
        mModelClasses = Collections.unmodifiableList(modelClasses);
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return mModelClasses;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<Class<? extends Model>>();

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            if (!mModelClasses.contains(modelClass)) {
                mModelClasses.add(modelClass);
            }
            return this;
        }

        /**
         * This stub always uses a fixed name and version, unlike ActiveAndroid, whose Builder can
         * set them or read them from manifest meta-data.
         */
        public Configuration create() {
            return new Configuration(mContext, DEFAULT_DATABASE_NAME, DEFAULT_DATABASE_VERSION,
                    new ArrayList<Class<? extends Model>>(mModelClasses));
        }
    }
}
