/*
 * Keeps search history and hot words and turns a chosen search into filters plus navigation.
 * History lives in an LRU cache of at most 50 entries keyed by name. saveHistory writes the cache
 * to DataManager oldest first, and loadCache rebuilds it from the file copy in that same order, so
 * recency order survives a restart. Hot words come from the file copy in loadCache or from
 * setHotWords, and once a network list has arrived a later file result does not replace it.
 * doSearch may save the entry, then replaces the FilterManager filters with the entry's filter
 * map, logs the query, routes to the cars page and commits the filters.
 */
package com.zaldevan.carapp.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class SearchManager {
    public static final String TAG = "rrc_search";

    /**
     * LruCache counts entries rather than bytes because sizeOf is not overridden, so putting a
     * 51st distinct name evicts the least recently used one.
     */
    private static final int CACHE_SIZE = 50;
    private static final String HOT_WORDS_KEY = "search_hot_words";
    private static final String HISTORY_KEY = "search_history";


    /**
     * Created lazily by getInstance and then shared by every caller, since the constructor is
     * private.
     */
    private static SearchManager instance;

    @NonNull
    private LruCache<String, SearchInfo> historyCache = new LruCache<>(CACHE_SIZE);

    /**
     * Null until loadCache's file read or setHotWords supplies a list, and getHotWords returns it
     * as is, null included.
     */
    private List<SearchInfo> hotWords;

    /**
     * Set once setHotWords accepts a network list; from then on the file result in loadCache no
     * longer overwrites hotWords.
     */
    private boolean hotWordsFromNetwork = false;

    private SearchManager() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static SearchManager getInstance() {
        if (null == instance) {
            synchronized (SearchManager.class) {
                if (null == instance) {
                    instance = new SearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * The keyword goes to SearchPageDialog, which passes it to SearchPage.open, where it is stored
     * as the first-hop value attached to searches made from the page.
     */
    public void showSearchDialog(Context context, String keyword) {
        SearchPageDialog dialogContent = new SearchPageDialog();
        dialogContent.setKeyword(keyword);
        dialogContent.setDialogSize(BaseDialogContent.DialogSize.FULL_SCREEN);
        CommonDialog dialog = new CommonDialog(context, R.style.common_dialog, dialogContent);
        dialog.show();
    }

    /**
     * Both reads are asynchronous. In each stream, takeUntil lets the first surviving entry whose
     * source is the file pass through and then completes. The empty onError handlers mean a failed
     * read leaves the cache and hotWords as they were.
     */
    public void loadCache() {
        DataManager.getInstance()
                .<List<SearchInfo>>get(HISTORY_KEY, new TypeToken<List<SearchInfo>>() {
                }.getType())
                .filter(new Func1<DataEntry<List<SearchInfo>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<SearchInfo>> listDataEntry) {
                        // Empty lists are dropped here, ahead of takeUntil, so an empty file entry
                        // neither clears the cache nor ends the stream.
                        return !CollectionUtils.isEmpty(listDataEntry.content);
                    }
                })
                .takeUntil(new Func1<DataEntry<List<SearchInfo>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<SearchInfo>> listDataEntry) {
                        // Only get search history from file
                        return listDataEntry.source == DataSourceType.FILE;
                    }
                })
                .doOnNext(new Action1<DataEntry<List<SearchInfo>>>() {
                    @Override
                    public void call(DataEntry<List<SearchInfo>> listDataEntry) {
                        // Each accepted list wipes the whole cache first, so only the last list
                        // delivered before the stream ends remains.
                        historyCache.evictAll();
                    }
                })
                .flatMap(new Func1<DataEntry<List<SearchInfo>>, Observable<SearchInfo>>() {
                    @Override
                    public Observable<SearchInfo> call(DataEntry<List<SearchInfo>> listDataEntry) {
                        return Observable.from(listDataEntry.content);
                    }
                })
                .filter(new Func1<SearchInfo, Boolean>() {
                    @Override
                    public Boolean call(@Nullable SearchInfo searchInfo) {
                        return searchInfo != null;
                    }
                })
                .map(new Func1<SearchInfo, SearchInfo>() {
                    @Override
                    public SearchInfo call(@NonNull SearchInfo info) {
                        // Rebuilds the filter map from the JSON that saveHistory stored in
                        // filterInfo; entries that yield a null map are dropped by the next
                        // filter.
                        info.filter = (Map<String, String>) JsonUtil.fromJson(info.filterInfo, new TypeToken<Map<String, String>>() {
                        }.getType());
                        return info;
                    }
                })
                .filter(new Func1<SearchInfo, Boolean>() {
                    @Override
                    public Boolean call(@NonNull SearchInfo info) {
                        return info.filter != null;
                    }
                })
                .subscribe(new Subscriber<SearchInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(SearchInfo searchInfo) {
                        // Items arrive in stored order, oldest first, so the last one put becomes
                        // the most recently used, which matches the order before saving.
                        historyCache.put(searchInfo.name, searchInfo);
                    }
                });
        DataManager.getInstance()
                .<List<SearchInfo>>get(HOT_WORDS_KEY, new TypeToken<List<SearchInfo>>() {
                }.getType())
                .filter(new Func1<DataEntry<List<SearchInfo>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<SearchInfo>> listDataEntry) {
                        // Unlike the history stream, an empty hot-word list passes this check and
                        // can set hotWords to an empty list.
                        return listDataEntry.content != null;
                    }
                })
                .takeUntil(new Func1<DataEntry<List<SearchInfo>>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<List<SearchInfo>> listDataEntry) {
                        // Only get hot words from file
                        return listDataEntry.source == DataSourceType.FILE;
                    }
                })
                .map(new Func1<DataEntry<List<SearchInfo>>, List<SearchInfo>>() {
                    @Override
                    public List<SearchInfo> call(DataEntry<List<SearchInfo>> listDataEntry) {
                        return listDataEntry.content;
                    }
                })
                .subscribe(new Subscriber<List<SearchInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SearchInfo> searchInfos) {
                        // In case the file cache returns after cache from network
                        if (!hotWordsFromNetwork) {
                            LogUtil.logValue(TAG, "Got hot words from local cache");
                            hotWords = searchInfos;
                        }
                    }
                });
    }

    /**
     * The filter map is serialized into filterInfo because loadCache restores only that string.
     * The whole cache is then persisted, not just this entry.
     */
    public void saveHistory(@Nullable SearchInfo info) {
        if (info != null) {
            // From search history or user input
            info.filterInfo = JsonUtil.toJson(info.filter);
            info.type = 2;
            historyCache.put(info.name, info);
            // Example: after A, B and then C are saved, getHistory gives C, B, A, and reversing it
            // stores A, B, C, the order loadCache needs to rebuild the same recency.
            List<SearchInfo> history = getHistory();
            Collections.reverse(history);
            DataManager.getInstance().put(HISTORY_KEY, history);
        }
    }

    //是否存储当前搜索
    public boolean shouldSaveHistory(SearchInfo searchInfo, SearchSource source) {
        // Returns false for null entries, for entries that fail checkModelDataVaild and for
        // hot-word picks.
        return searchInfo != null && searchInfo.checkModelDataVaild() && source != SearchSource.HOTWORD;//热门搜索不存储
    }

    /**
     * Does nothing unless context, info and info.filter are all non-null. FilterParser.typeOf
     * turns each filter key into a filter type, and the value is used both as the filter value and
     * as the FilterInfo text.
     */
    public void doSearch(Context context, SearchInfo info, SearchSource source) {
        if (context != null && info != null && info.filter != null) {
            if (shouldSaveHistory(info, source)) {
                saveHistory(info);
            }
            //清除之前的filter 再设置新的filter
            FilterManager.getInstance().clearFilter();
            Map<String, String> values = info.filter;
            FilterManager manager = FilterManager.getInstance();
            // The query string logged below is read after every entry has been added but before
            // commitFilters runs, which happens only after the route to the cars page is
            // requested.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                manager.addFilter(FilterParser.typeOf(key), value, new FilterInfo(value));
            }
            // log for search
            new EventTracker("wd").put("content", FilterManager.getInstance().getQueryString())
                    .put("fh", info.first_hop)
                    .send();
            // 界面切换
            Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
            manager.commitFilters();
        }
    }

    /**
     * Empties the cache under the same lock getHistory uses to take its snapshot, then removes the
     * stored copy under HISTORY_KEY.
     */
    public void clearHistory() {
        synchronized (this) {
            historyCache.evictAll();
        }
        DataManager.getInstance().remove(HISTORY_KEY);
    }

    /**
     * Builds a new list on every call, most recent first. LruCache.snapshot orders entries from
     * least to most recently accessed, and inserting each one at index 0 reverses that order.
     */
    public List<SearchInfo> getHistory() {
        Map<String, SearchInfo> snapShot;
        synchronized (this) {
            snapShot = historyCache.snapshot();
        }
        List<SearchInfo> list = new LinkedList<>();
        Collection<SearchInfo> values = snapShot.values();
        for (SearchInfo v : values) {
            list.add(0, v);
        }
        return list;
    }

    /**
     * The list first passes through ValidationUtil.removeInvalidModels. Only a non-null, non-empty
     * result is kept, marked as coming from the network and persisted for the next loadCache. A
     * null or empty list changes nothing.
     */
    public void setHotWords(@Nullable List<SearchInfo> searchInfos) {
        ValidationUtil.removeInvalidModels(searchInfos);
        // check data valid
        if (searchInfos != null && !searchInfos.isEmpty()) {
            synchronized (this) {
                LogUtil.logValue(TAG, "Has got hot words from network");
                hotWords = searchInfos;
                hotWordsFromNetwork = true;
            }
            DataManager.getInstance().put(HOT_WORDS_KEY, searchInfos);
        }
    }

    /**
     * Synchronized with the update in setHotWords; returns the shared list itself, which may be
     * null.
     */
    public synchronized List<SearchInfo> getHotWords() {
        return hotWords;
    }

    /**
     * doSearch passes this to shouldSaveHistory, where HOTWORD is the one value that keeps a
     * search out of history.
     */
    public enum SearchSource {
        TYPED, //用户输字
        HISTORY, //历史
        HOTWORD //热门搜索
    }
}
