/*
 * Loads SearchFilterModel rows whose filter_name matches either of two names, ordered by
 * first_char, and passes them to a callback after filling blank first characters with a hot-word
 * label. load reads that label from resources before starting loader id 1, so deliverResults
 * relies on load having run. Results and resets reach HotWordCallback.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.list.SearchFilterModel;

import java.util.List;

/**
 * 品牌列表字母表Loader <br>
 * 加载HotWord
 */
public class HotWordLoader implements LoaderManager.LoaderCallbacks<List<SearchFilterModel>> {

    /**
     * Must differ from BrandSeriesLoader's id 2 on the same activity's LoaderManager.
     */
    private static final int LOADER_ID = 1;
    private FragmentActivity activity;
    private HotWordCallback callback;
    private String[] filterNames;
    private String hotWord;

    @Override
    public void onLoadFinished(Loader<List<SearchFilterModel>> searchFilterModelLoader,
                               List<SearchFilterModel> searchFilterModels) {
        deliverResults(searchFilterModelLoader, searchFilterModels);
    }

    public interface HotWordCallback {

        public void onReset();

        public void onLoaded(List<SearchFilterModel> result);
    }

    public HotWordLoader(FragmentActivity activity, String[] filterNames, HotWordCallback callback) {
        this.activity = activity;
        this.filterNames = filterNames;
        this.callback = callback;
    }

    public void load() {
        // Read before the loader starts, because deliverResults uses it for blank first
        // characters.
        hotWord = activity.getString(R.string.list_filter_brand_hot_word);
        activity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<SearchFilterModel>> onCreateLoader(int id, Bundle args) {
        // Ordering happens in the query, before blank first characters are replaced, so the
        // relabelled rows keep their query position; in SQLite's ascending order, NULL and empty
        // values come first.
        return new ModelLoader<List<SearchFilterModel>>(activity,
                ContentProvider.createUri(SearchFilterModel.class, null), null,
                "filter_name=? or filter_name=?",
                filterNames, "first_char");
    }

    public void deliverResults(Loader<List<SearchFilterModel>> loader, List<SearchFilterModel> data) {
        // A null or empty result returns early, and the callback is not told about it.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (SearchFilterModel item : data) {
            // 首字母为空时替换为热词
            if (TextUtils.isEmpty(item.getFirst_char())) {
                item.setFirst_char(hotWord);
            }
        }
        if (callback != null) {
            callback.onLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SearchFilterModel>> listLoader) {
        if (callback != null) {
            callback.onReset();
        }
    }
}
