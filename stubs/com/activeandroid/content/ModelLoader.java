package com.activeandroid.content;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the ActiveAndroid loader {@code content.ModelLoader} that the vendored
 * AbstractDatabaseLoader/PreDefinedDataLoader build on (not served by any registry): delivers the
 * queried model list itself as the result.
 */
public class ModelLoader<T> extends AbstractDatabaseLoader<T> {

    public ModelLoader(Context context, Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T convertResult(List res) {
        return (T) res;
    }
}
