/*
 * Falls back to data bundled in an app asset when the database query finds nothing. It first runs
 * the normal model query. Only when that gives null or an empty List, and an asset name was given,
 * does it read the asset as text and parse it as JSON into mType. A missing or unreadable asset is
 * logged, and the empty database result is returned unchanged.
 */
package com.activeandroid.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.IoUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class PreDefinedDataLoader<T> extends ModelLoader<T>{
    /**
     * Asset file read on fallback; null or empty turns the fallback off.
     */
    protected String mPredefinedAssetName;
    /**
     * Target type for JSON parsing; the parsed value is returned as the loader's T.
     */
    protected Type mType;

    public PreDefinedDataLoader(Context context,
                                Uri uri,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder,
                                String assetsName,
                                Type type) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mPredefinedAssetName = assetsName;
        mType = type;
    }

    @Override
    public T loadInBackground() {
        T res = super.loadInBackground();
        // Any non-List result that is not null never triggers the fallback.
        if ((res == null || (res instanceof List && ((List) res).isEmpty()))
                && !TextUtils.isEmpty(mPredefinedAssetName)){
            BufferedInputStream is = null;
            try{
                is = new BufferedInputStream(CarApp.getInstance().getAssets().open(mPredefinedAssetName));
                String content = IoUtils.readToString(is);
                LogUtil.log("get predefined asset file content: " + content);
                res = JsonUtil.fromJson(content, mType);
            }catch (FileNotFoundException e) {
                LogUtil.log("predefined asset file " + mPredefinedAssetName + " is not found");
            } catch (IOException e) {
                LogUtil.log("read predefined asset file " + mPredefinedAssetName + " error " + e);
            } finally {
                // The stream is null when open itself threw, so closing is skipped then.
                if (is != null) {
                    IoUtils.closeQuietly(is);
                }
            }
        }
        return res;
    }
}
