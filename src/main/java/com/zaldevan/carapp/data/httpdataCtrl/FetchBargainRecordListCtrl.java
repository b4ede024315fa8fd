/*
 * Fetches the user's bargain history with the login token and platform, passing the parsed
 * response to the caller's ResponseCallback on success or the error message on failure. The nested
 * response's save clears the local BargainListItemModel table and writes the new records inside a
 * single ModelBatchWriter.runInTransaction call.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.bargain.BargainListItemModel;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.util.ValidationUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的砍价记录. 成功的返回在子线程中替换本地的砍价记录表, 供下次先显示本地数据.
 */
public class FetchBargainRecordListCtrl {

    @NoProguard
    public static class BargainRecordListResponse extends BaseResponse {
        @Nullable
        private List<BargainListItemModel> bargain_history;

        @Nullable
        public List<BargainListItemModel> getBargain_history() {
            return bargain_history;
        }

        @Override
        public void save() {
            // A failed response leaves the stored records untouched.
            if (isSuccess()) {
                ModelBatchWriter.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // The delete runs even when the list is null or empty, so a successful
                        // response with no history clears the table.
                        new Delete().from(BargainListItemModel.class).execute();
                        if (bargain_history != null && !bargain_history.isEmpty()) {
                            // The return value is not used, so any filtering acts on
                            // bargain_history itself.
                            ValidationUtil.removeInvalidModels(bargain_history);
                            ModelBatchWriter.saveEach(bargain_history);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取砍价记录
     */
    public static void fetch(@NonNull final ResponseCallback<BargainRecordListResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("os", DeviceInfo.getInstance().getPlatform());
        ApiUrls.request(ApiUrls.historyUrl, params, new ApiCallback<BargainRecordListResponse>() {
            @Override
            public void onSuccess(@Nullable BargainRecordListResponse result) {
                super.onSuccess(result);
                // result may be null; the caller's onResult receives it as is.
                callback.onResult(result);
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                super.onError(error);
                callback.onFailure(error.getMessage());
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return BargainRecordListResponse.class;
            }
        }, 0);
    }
}
