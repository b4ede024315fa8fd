/*
 * Asks the server whether a newer app build exists and turns its reply into an UpdateInfo.
 * checkUpdate first cancels any earlier request under the same tag, then sends the platform, the
 * installed version name, two channel values and the package name. The parsed UpdateCheckResponse
 * is mapped into an UpdateInfo, or into null when the reply carries no update_remind block.
 */
package com.zaldevan.carapp.business.update;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.update.UpdateModels.UpdateInfo;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;
import rx.Observable;

/**
 * 版本更新检测器。
 */
public class UpdateChecker {

    /**
     * Shared by the cancel call and the request, so a new check drops one still pending under this
     * tag.
     */
    private static final String CHECK_TAG = "update_check";

    public static Observable<UpdateInfo> checkUpdate() {
        ApiUrls.cancelRequests(CHECK_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("sv", VersionUtil.getVersionName());
        params.put("fr", ChannelUtil.getMediumChannel());
        params.put("rukou", ChannelUtil.getRukouChannel());
        params.put("package_id", CarApp.getInstance().getPackageName());
        return ApiUrls
                .request(ApiUrls.userReminderUrl,
                        params,
                        CHECK_TAG,
                        0,
                        UpdateCheckResponse.class)
                .map(new Func1<UpdateCheckResponse, UpdateInfo>() {
                    @Override
                    public UpdateInfo call(UpdateCheckResponse updateCheckResponse) {
                        UpdateInfo updateInfo = null;
                        // A null response, or one without update_remind, yields null;
                        // UpdateManager logs that case and does nothing else.
                        if (updateCheckResponse != null && updateCheckResponse.checkModelDataVaild()) {
                            updateInfo = new UpdateInfo();
                            // The description becomes HTML: the first <...> span of text is
                            // wrapped in a link to text_link when that link is non-empty.
                            updateInfo.updateDesc = VersionUtils.linkify(
                                    updateCheckResponse.update_remind.text,
                                    updateCheckResponse.update_remind.text_link);
                            updateInfo.updateLink = updateCheckResponse.update_remind.update_url;
                            updateInfo.version = updateCheckResponse.update_remind.latest_version;
                            // Only a switch value of exactly 1 means an update is wanted; 0, 2 or
                            // any other value gives false.
                            updateInfo.needUpdate = (updateCheckResponse.update_remind.remind_switch == 1);
                            // Codes 0, 1 and 2 map to NORMAL, OVERAGE and FORCE; any other code
                            // falls back to NORMAL.
                            updateInfo.updateType = UpdateModels.UpdateType.fromCode(updateCheckResponse.update_remind.type);
                        }
                        return updateInfo;
                    }
                });
    }

    /**
     * Server reply block; this file reads only text, text_link, update_url, latest_version,
     * remind_switch and type.
     */
    @NoProguard
    private static class UpdateRemind {
        public String accept;
        public int continuous_days;
        public int forced_update;
        public int interval_days;
        public String latest_version;
        public String refuse;
        public int remind_switch;
        public int start_days;
        public String text;
        public String text_link;
        public String title;
        public int type;
        public String update_url;
    }

    @NoProguard
    private static class UpdateCheckResponse extends BaseResponse implements ValidatableModel {
        @Nullable
        public UpdateRemind update_remind;

        @Override
        public boolean checkModelDataVaild() {
            // The reply counts as valid whenever update_remind is present, whatever its fields
            // hold.
            return update_remind != null;
        }
    }
}
