/*
 * Talks to the browse-history endpoints: paging the user's records, looking records up by car ids,
 * uploading ids recorded locally, and deleting one or all records on the server. Calls that need
 * the user add the login token, and uploadLocalRecords and deleteScanRecord send nothing without
 * one. After a successful server delete, deleteScanRecord applies the same change to the local
 * ScanRecord table. clearScanRecords only touches the local table.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ClassCallback;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的-浏览记录数据控制器。
 * <p/>
 * app浏览记录保存在本地数据库。如果用户登录以后，则统计到用户下面。
 */
public class ScanRecordCtrl {
    /**
     * carIdParam and carIdKey both hold "car_id". The first is used by the lookup request and the
     * second by the upload.
     */
    private static final String carIdParam = "car_id";

    public static final String scanRecordMethod = "user_scan_record";
    public static final String startParam = "start";
    public static final String rowsParam = "rows";

    @NoProguard
    public static class ScanRecordsResponse extends BaseResponse {
        public List<ScanRecord> scanrecord;
    }

    /**
     * 分页获取浏览记录
     *
     * @param start 跳过记录数目
     * @param count 每页返回数目
     */
    public static void fetchScanRecords(int start, int count,
                                        ApiCallback<ScanRecordsResponse> callback) {
        // start is an offset and count is a page size. For example, start 20 with count 10 asks
        // for the third page of ten.
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put(ScanRecordCtrl.startParam, String.valueOf(start));
        params.put(ScanRecordCtrl.rowsParam, String.valueOf(count));
        ApiUrls.request(ApiUrls.browseUrl, params, callback, 0);
    }

    /**
     * 根据车源id获取浏览记录数据
     *
     * @param carIds   要获取的carIds
     * @param callback 浏览记录回调
     */
    public static void fetchScanRecordsByCarIds(List<String> carIds,
                                                ApiCallback<ScanRecordsResponse> callback) {
        // A null or empty list returns before any request, and the callback is never called.
        if (carIds == null || carIds.size() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        Map<String, List<String>> carIdsMap = new HashMap<>();
        List<String> ids = new ArrayList<>();
        // The ids are copied into a new list, so the serialized map holds its own list rather than
        // the caller's.
        for (String id : carIds) {
            ids.add(id);
        }
        carIdsMap.put(ScanRecordCtrl.carIdParam, ids);
        // The ids are sent as JSON text inside a single form value: a map whose car_id key holds
        // the list. For example, ids a and b become an object with car_id set to [a, b], posted
        // under the car_id parameter.
        String idsMapJson = JsonUtil.toJson(carIdsMap);
        params.put(ScanRecordCtrl.carIdParam, idsMapJson);
        ApiUrls.request(ApiUrls.offlineBrowseUrl, params, callback, 0);
    }

    private static final String carIdKey = "car_id";

    /**
     * 同步本地浏览记录到服务器
     *
     * @param localRecords 本地浏览记录
     * @param callback     同步完成后回调
     */
    public static void uploadLocalRecords(List<LocalScanRecord> localRecords,
                                          final Runnable callback) {
        Map<String, String> params = new HashMap<>();
        // Without a login token nothing is sent and callback is not run, so a caller waiting on it
        // does not continue.
        if (UserSession.getInstance().hasLoginToken()) {
            Map<String, List<String>> carIds = new HashMap<>();
            List<String> ids = new ArrayList<>();
            for (LocalScanRecord record : localRecords) {
                ids.add(record.id);
            }
            carIds.put(carIdKey, ids);
            params.put(ScanRecordCtrl.carIdKey, JsonUtil.toJson(carIds));
            RequestHelper.addLoginToken(params);
            // Here os is the literal android, while deleteScanRecord takes it from DeviceInfo.
            params.put("os", "android");
            // The callback runs after success and after error alike, so it marks the end of the
            // attempt, not that the upload worked.
            ApiUrls.request(ApiUrls.browseUrl, params, new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(@Nullable BaseResponse result) {
                    super.onSuccess(result);
                    if (null != callback) {
                        callback.run();
                    }
                }

                @Override
                public void onError(@NonNull ApiErrorCodes.RequestError error) {
                    super.onError(error);
                    if (null != callback) {
                        callback.run();
                    }
                }

                @NonNull
                @Override
                public Type getResponseType() {
                    return BaseResponse.class;
                }
            }, 1);
        }
    }

    /**
     * 从服务器删除浏览记录
     *
     * @param scanRecord 要删除的浏览记录，为null时清空全部
     */
    public static void deleteScanRecord(final ScanRecord scanRecord) {
        Map<String, String> params = new HashMap<>();
        if (UserSession.getInstance().hasLoginToken()) {
            // Leaving out car_id is how a clear-all request is expressed: a null scanRecord asks
            // the server to delete every record.
            if (scanRecord != null && scanRecord.id != null) {
                params.put("car_id", scanRecord.id);
            }
            params.put("login_token", UserSession.getInstance().getLoginToken());
            params.put("os", DeviceInfo.getInstance().getPlatform());
            ApiUrls.request(ApiUrls.browseUrl, params,
                    new ClassCallback<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(@Nullable BaseResponse result) {
                            super.onSuccess(result);
                            // Local rows change only after the server reports success. Either the
                            // one record is deleted or, with a null scanRecord, the whole
                            // ScanRecord table is cleared.
                            if (null != result && result.isSuccess()) {
                                if (null != scanRecord) {
                                    scanRecord.delete();
                                    ToastUtil.showSuccessToast(R.string.delete_success);
                                } else {
                                    new Delete().from(ScanRecord.class).execute();
                                    ToastUtil.showSuccessToast(R.string.common_clear_success);
                                }
                            } else {
                                if (null != scanRecord) {
                                    ToastUtil.showFailToast(R.string.delete_fail);
                                } else {
                                    ToastUtil.showFailToast(R.string.common_clear_fail);
                                }
                            }
                        }

                        // Errors leave the local rows unchanged and only show the matching failure
                        // toast.
                        @Override
                        public void onError(@NonNull ApiErrorCodes.RequestError error) {
                            super.onError(error);
                            if (null != scanRecord) {
                                ToastUtil.showFailToast(R.string.delete_fail);
                            } else {
                                ToastUtil.showFailToast(R.string.common_clear_fail);
                            }
                        }
                    }, 3);
        }
    }

    /**
     * 清除所有浏览记录，仅支持清除本地
     */
    public static void clearScanRecords() {
        // Local only. Server records are untouched, unlike with deleteScanRecord(null).
        new Delete().from(ScanRecord.class).execute();
    }
}
