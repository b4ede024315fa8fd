/*
 * Requests the city list with no parameters and relies on the default ApiCallback. The response's
 * save replaces the local CityModel table in one transaction with a row for each non-empty city
 * name.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.CityModel;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;

import java.util.HashMap;
import java.util.List;

/**
 * 获取有车源的城市列表, 成功后在子线程中替换本地的城市表.
 */
public class FetchCityInfoCtrl {

    @NoProguard
    public static class CityInfoResponse extends BaseResponse {
        @Nullable
        public List<String> cities;

        @Override
        public void save() {
            // A failed response or a missing list keeps the current table, while an empty list
            // clears it.
            if (!isSuccess() || cities == null) {
                return;
            }
            ModelBatchWriter.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    new Delete().from(CityModel.class).execute();
                    for (String name : cities) {
                        // Blank names are skipped, e.g. a list of A, an empty string and null
                        // stores one row.
                        if (!TextUtils.isEmpty(name)) {
                            CityModel city = new CityModel();
                            city.name = name;
                            city.save();
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求城市列表
     */
    public static void fetch() {
        // The empty callback body means no result is handed to any caller.
        ApiUrls.request(ApiUrls.citiesUrl, new HashMap<String, String>(),
                new ApiCallback<CityInfoResponse>() {
                }, 0);
    }
}
