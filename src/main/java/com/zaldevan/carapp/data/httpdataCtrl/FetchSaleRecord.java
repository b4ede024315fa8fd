/*
 * Fetches the logged-in user's sale records with the login token and hands the response to the
 * caller's callback. For a successful response, SaleRecordResponse.save rewrites the local
 * SaleRecord table inside the Runnable given to ModelBatchWriter.runInTransaction. That rewrite
 * uses the same delete that clearSaleRecords exposes.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的卖车记录. 成功的返回在子线程中替换本地的卖车记录表.
 */
public class FetchSaleRecord {

    @NoProguard
    public static class SaleRecordResponse extends BaseResponse {
        @Nullable
        private List<SaleRecord> salerecord;

        @Nullable
        public List<SaleRecord> getSalerecord() {
            return salerecord;
        }

        @Override
        public void save() {
            // A failed response skips the transaction, keeping the existing rows.
            if (isSuccess()) {
                ModelBatchWriter.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // The table is cleared even when the list is null or empty, so a
                        // successful empty response leaves no records.
                        clearSaleRecords();
                        if (salerecord != null && !salerecord.isEmpty()) {
                            // Entries rejected by ValidationUtil.removeInvalidModels are dropped
                            // before saving.
                            ValidationUtil.removeInvalidModels(salerecord);
                            ModelBatchWriter.saveEach(salerecord);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取登录用户的卖车记录
     */
    public static void fetch(ApiCallback<SaleRecordResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        ApiUrls.request(ApiUrls.salesUrl, params, callback, 0);
    }

    /**
     * 清除本地的卖车记录
     */
    public static void clearSaleRecords() {
        // Deletes every SaleRecord row with no condition; used by save and callable directly.
        new Delete().from(SaleRecord.class).execute();
    }
}
