package com.zaldevan.carapp.home.misc;

import android.content.Context;
import android.net.Uri;

import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.home.misc.assume.AssumeInfo;
import com.zaldevan.carapp.home.misc.jump.JumpInfo;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.List;

/**
 * Loads {@link HomeMiscInfoModel} rows through a {@link com.activeandroid.content.ContentProvider}
 * and parses their JSON fields.
 */
public class HomeMiscLoader extends ModelLoader {

    /**
     * Every loaded list passes through parseInfos, so callers always get models with jumpInfos and
     * assumeInfos already filled.
     */
    @Override
    protected Object convertResult(List list) {
        return parseInfos(list);
    }

    /**
     * Constructor.
     *
     * @param context       Context to use.
     * @param uri           Content Provider Uri.
     * @param projection    Columns to query.
     * @param whereClause   Sql where clause.
     * @param whereArgs     Where clause args.
     * @param sortOrder     Sort order.
     */
    public HomeMiscLoader(Context context, Uri uri,
                          String[] projection, String whereClause,
                          String[] whereArgs, String sortOrder) {
        super(context, uri, projection, whereClause, whereArgs, sortOrder);
    }

    /**
     * parse jump and assume infos of each model.
     *
     * @param list parsed array from super.
     * @return models with parsed infos.
     */
    protected List<HomeMiscInfoModel> parseInfos(List list) {
        // The superclass turns the rows into models. A null result is passed back unchanged and
        // the loop is skipped.
        List<HomeMiscInfoModel> homeMiscInfoModels = (List<HomeMiscInfoModel>) super.convertResult(list);
        if (homeMiscInfoModels != null) {
            for (HomeMiscInfoModel homeMiscInfoModel : homeMiscInfoModels) {
                // jump_info and assume_info hold JSON arrays. The TypeToken keeps the element
                // type, so Gson builds JumpInfo and AssumeInfo objects instead of untyped maps.
                homeMiscInfoModel.jumpInfos = (List) JsonUtil.fromJson(homeMiscInfoModel.jump_info,
                        new com.google.gson.reflect.TypeToken<List<JumpInfo>>() {
                        }.getType());
                homeMiscInfoModel.assumeInfos = (List) JsonUtil.fromJson(homeMiscInfoModel.assume_info,
                        new com.google.gson.reflect.TypeToken<List<AssumeInfo>>() {
                        }.getType());
            }
        }
        return homeMiscInfoModels;
    }
}
