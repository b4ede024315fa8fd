/*
 * Loads bargain records from the local table or from the server and turns them into list rows for
 * a BargainRecordCallback. loadRecords reads the table on a worker thread through an AsyncTask and
 * reports through onLocalRecordsLoaded on the main thread. fetchRecords sends a request and
 * reports through onRemoteRecordsLoaded or onLoadFailed. Both paths share buildListItems, so local
 * and remote lists have the same layout.
 */
package com.zaldevan.carapp.model.bargain;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.data.httpdataCtrl.FetchBargainRecordListCtrl;
import com.zaldevan.carapp.library.model.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class BargainRecordManager {
    private final BargainRecordCallback bargainRecordListDataManagerCallBack;

    public BargainRecordManager(BargainRecordCallback callback) {
        this.bargainRecordListDataManagerCallBack = callback;
    }

    // 加载本地数据
    public void loadRecords() {
        // A new task is made per call, because an AsyncTask instance can only be executed once.
        new LocalRecordsLoadTask().execute();
    }

    // 加载本地数据
    private List<BargainListType> loadLocalRecords() {
        // Reads every row of the table with no ordering clause, then filters and groups them.
        return buildListItems(new Select().from(BargainListItemModel.class).execute());
    }


    // 加载远程数据
    public void fetchRecords() {
        // Returns at once; the outcome comes back through BargainResponseCallback.
        FetchBargainRecordListCtrl.fetch(new BargainResponseCallback());
    }


    // 加载本地数据的异步任务
    private class LocalRecordsLoadTask extends AsyncTask<Void, Void, List<BargainListType>> {

        /**
         * Runs on the worker thread, called from doInBackground.
         */
        protected List<BargainListType> loadInBackground(Void... params) {
            return loadLocalRecords();
        }

        protected void deliverRecords(List<BargainListType> records) {
            bargainRecordListDataManagerCallBack.onLocalRecordsLoaded(records);
        }

        @Override
        protected void onPostExecute(List<BargainListType> result) {
            // onPostExecute runs on the main thread, so the callback may touch views.
            deliverRecords(result);
        }

        @Override
        protected List<BargainListType> doInBackground(Void... params) {
            return loadInBackground(params);
        }
    }


    private class BargainResponseCallback implements ResponseCallback<FetchBargainRecordListCtrl.BargainRecordListResponse> {

        @Override
        public void onResult(@Nullable FetchBargainRecordListCtrl.BargainRecordListResponse response) {
            // A null or unsuccessful response is reported as a failure, the same as onFailure. A
            // successful response with an empty history calls onRemoteRecordsLoaded(null), not
            // onLoadFailed.
            if (response != null && response.isSuccess()) {
                bargainRecordListDataManagerCallBack.onRemoteRecordsLoaded(buildListItems(response.getBargain_history()));
            } else {
                // 执行失败的回调
                bargainRecordListDataManagerCallBack.onLoadFailed();
            }
        }

        @Override
        public void onFailure(@Nullable String errorMessage) {
            // 执行失败的回调
            bargainRecordListDataManagerCallBack.onLoadFailed();
        }
    }


    /**
     * 将有效记录按是否售出分组：未售出在前，已售出前加入下架标签，末尾加入结束项
     *
     * @param sourceList 数据源
     * @return 适配的数据列表
     */
    @Nullable
    private List<BargainListType> buildListItems(List<BargainListItemModel> sourceList) {
        // 集合未初始化
        List<BargainListType> destList = null;
        // Null or empty input leaves destList null, so callers receive null rather than an empty
        // list.
        if (sourceList != null && !sourceList.isEmpty()) {
            destList = new ArrayList<>();
            // 未售出集合
            List<BargainListType> notSoldList = new ArrayList<>();
            // 已卖出集合
            List<BargainListType> soldList = new ArrayList<>();
            for (BargainListItemModel item : sourceList) {
                // 对数据实体进行筛选
                if (item.checkModelDataVaild()) {
                    // 对数据的是否卖出状态进行分类
                    if (TextUtils.equals(item.getSold(), "true")) {
                        // 已售出状态
                        soldList.add(item);
                    } else {
                        // 未售出状态
                        notSoldList.add(item);
                    }
                }
            }
            // Example: A unsold, B sold and C invalid give [A, unshelve header, B, end row].
            if (!notSoldList.isEmpty()) {
                // 未售出集合有效添加到目标集合中
                destList.addAll(notSoldList);
            }
            if (!soldList.isEmpty()) {
                // 已售出集合有效,添加下架标签并进行集合添加
                destList.add(new BargainCarUnshelveHeadModel());
                destList.addAll(soldList);
            }
            // 集合有效,添加尾部结束项
            if (!destList.isEmpty()) {
                // If every record failed validation, the list stays empty and gets no end row.
                destList.add(new BargainEndHeadModel());
            }
        }
        return destList;
    }

    // 砍价数据管理回调
    public interface BargainRecordCallback {

        // 远程数据加载完成回调
        void onRemoteRecordsLoaded(final List<BargainListType> records);

        // 本地数据的加载完成回调
        void onLocalRecordsLoaded(final List<BargainListType> records);

        // 加载失败的回调
        void onLoadFailed();
    }

}
