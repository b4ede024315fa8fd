/*
 * Requests the home page data for the current city and platform, with the login token, under a tag
 * so a refresh can cancel a request still in flight. For a successful response,
 * HomeInfoResponse.save rewrites three local tables inside the Runnable given to
 * ModelBatchWriter.runInTransaction. Those tables hold the hot tags, the documents, and one
 * HomeMiscInfoModel row built from the jump and assume lists.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.home.hotTag.HomeHotTag;
import com.zaldevan.carapp.home.misc.HomeMiscInfoModel;
import com.zaldevan.carapp.home.misc.assume.AssumeInfo;
import com.zaldevan.carapp.home.misc.jump.JumpInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.ui.fragment.HomeDocument;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页信息: 热门标签, 文章, 跳转按钮和推测信息. 成功的返回在子线程中替换本地的表,
 * 首页的各个 Loader 从表中读取.
 */
public class FetchHomeInfoCtrl {

    /**
     * Tag on every portal request; refreshHomeInfo cancels by it.
     */
    private static final String TAG = "fetch_home_info";

    @NoProguard
    public static class HomeInfoResponse extends BaseResponse {
        @Nullable
        public List<HomeHotTag> hot_tags;
        @Nullable
        public List<HomeDocument> documents;
        @Nullable
        public List<JumpInfo> jump_info;
        @Nullable
        public List<AssumeInfo> assume_info;

        @Override
        public void save() {
            // A failed response skips the whole rewrite and keeps the existing rows.
            if (!isSuccess()) {
                return;
            }
            ModelBatchWriter.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // Each table is cleared before the null or empty check. A success with a
                    // missing or empty list therefore leaves that table empty instead of keeping
                    // old rows.
                    new Delete().from(HomeHotTag.class).execute();
                    if (hot_tags != null && !hot_tags.isEmpty()) {
                        // The list is filtered by ValidationUtil.removeInvalidModels before
                        // saveEach writes what remains.
                        ValidationUtil.removeInvalidModels(hot_tags);
                        ModelBatchWriter.saveEach(hot_tags);
                    }
                    new Delete().from(HomeDocument.class).execute();
                    if (documents != null && !documents.isEmpty()) {
                        ValidationUtil.removeInvalidModels(documents);
                        ModelBatchWriter.saveEach(documents);
                    }
                    new Delete().from(HomeMiscInfoModel.class).execute();
                    HomeMiscInfoModel misc = new HomeMiscInfoModel();
                    misc.jumpInfos = jump_info;
                    misc.assumeInfos = assume_info;
                    // The misc row is written only when checkModelDataVaild passes. Since the
                    // table was just cleared, a failing check leaves no misc row at all.
                    if (misc.checkModelDataVaild()) {
                        misc.addExtraInfo();
                        misc.save();
                    }
                }
            });
        }
    }

    /**
     * 请求首页信息
     */
    public static void fetch() {
        Map<String, String> params = new HashMap<>();
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        RequestHelper.addLoginToken(params);
        // The anonymous subclass adds no handling of its own, so only the base ApiCallback
        // behaviour runs.
        ApiUrls.request(ApiUrls.portalUrl, params, new ApiCallback<HomeInfoResponse>() {
        }, TAG, 0);
    }

    /**
     * 取消正在进行的请求, 重新请求首页信息
     */
    public static void refreshHomeInfo() {
        // Cancelling by TAG before fetching drops any portal request still pending, so only the
        // new one stays in flight.
        ApiUrls.cancelRequests(TAG);
        fetch();
    }
}
