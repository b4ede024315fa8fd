/*
 * Requests the app skin with the app's version name as the sv parameter. In the callback's worker
 * result it builds a SkinManager and calls updateSkin only when the response is non-null, reports
 * success and passes checkModelDataVaild. The nested AppSKinResponse holds the skin's id, time and
 * version range, buttons and tab bar, and its validity check is what gates the update.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.navigation.NavigationBarModel;
import com.zaldevan.carapp.model.navigation.NavigationHomeButtonModel;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.skin.SkinManager;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取 app 皮肤(底部导航栏)信息. 有效的皮肤交给 SkinManager 下载图片并应用.
 */
public class FetchAppSkinInfoCtrl {

    /**
     * 皮肤信息: id, 生效的时间段和版本段, 首页按钮和底部导航栏
     */
    @NoProguard
    public static class AppSKinResponse extends BaseResponse implements ValidatableModel {
        private int id;
        private String begin_time;
        private String end_time;
        private String begin_version;
        private String end_version;
        @Nullable
        private List<NavigationHomeButtonModel> buttons;
        @Nullable
        private NavigationBarModel tab_bar;

        public int getId() {
            return id;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getBegin_version() {
            return begin_version;
        }

        public String getEnd_version() {
            return end_version;
        }

        @Nullable
        public List<NavigationHomeButtonModel> getButtons() {
            return buttons;
        }

        @Nullable
        public NavigationBarModel getTab_bar() {
            return tab_bar;
        }

        /**
         * 时间段, 版本段都要有, 导航栏要完整
         */
        @Override
        public boolean checkModelDataVaild() {
            // buttons and id are not checked, so a skin with null buttons still passes; the tab
            // bar must exist and pass its own check, e.g. all four range strings set but tab_bar
            // null gives false.
            return begin_time != null && end_time != null
                    && begin_version != null && end_version != null
                    && tab_bar != null && tab_bar.checkModelDataVaild();
        }
    }

    /**
     * 请求皮肤信息, 在子线程中更新皮肤
     */
    public static void fetch() {
        Map<String, String> params = new HashMap<>();
        params.put("sv", VersionUtil.getVersionName());
        ApiUrls.request(ApiUrls.skinUrl, params, new ApiCallback<AppSKinResponse>() {
            @Override
            public void onWorkerResult(@Nullable AppSKinResponse result) {
                // Runs the base ApiCallback handling first.
                super.onWorkerResult(result);
                if (result != null && result.isSuccess() && result.checkModelDataVaild()) {
                    // A new SkinManager is made for each valid response; nothing here keeps a
                    // reference to it.
                    new SkinManager(result).updateSkin();
                }
            }
        }, 0);
    }
}
