/*
 * Loader that reads the predefined hot tag list through the base data loader and then decodes each
 * tag's stored JSON filter into its map, so the presenter receives tags whose filter is ready to
 * use. loadInBackground() is routed through loadTags(), so the decoding runs whichever of the two
 * the caller uses.
 */
package com.zaldevan.carapp.home.hotTag;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.content.PreDefinedDataLoader;
import com.zaldevan.carapp.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class HomeHotTagLoader extends PreDefinedDataLoader {

    public HomeHotTagLoader(Context context, Uri uri,
                            String[] projection, String selection,
                            String[] selectionArgs, String sortOrder,
                            String groupName, Type modelListType) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, groupName, modelListType);
    }

    public List<HomeHotTag> loadTags() {
        List<HomeHotTag> tags = (List<HomeHotTag>) super.loadInBackground();
        // A null or empty result is returned as is; tags with empty JSON keep whatever filter map
        // they already had.
        if (tags != null && !tags.isEmpty()) {
            for (HomeHotTag tag:tags) {
                if (!TextUtils.isEmpty(tag.filter_info)) {
                    Type filterType = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                    }.getType();
                    tag.filter = (Map<String, String>) JsonUtil.fromJson(tag.filter_info, filterType);
                }
            }
        }
        return tags;
    }

    @Override
    public Object loadInBackground() {
        return loadTags();
    }
}
