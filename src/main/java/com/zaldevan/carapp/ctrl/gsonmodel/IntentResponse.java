/*
 * Response model for an intent submission, extending SubmitResponse with optional car base info
 * and the owner's address. base and owner_address are public and nullable, so callers must
 * null-check them, while need_extra_info is private and read through needExtraInfo.
 */
package com.zaldevan.carapp.ctrl.gsonmodel;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 提交意向(预约, 砍价, 活动)后的返回, 带有车源的基本信息和车主地址
 */
@NoProguard
public class IntentResponse extends SubmitResponse {

    @Nullable
    public BaseInfo base;
    @Nullable
    public String owner_address;
    /**
     * Defaults to false when never set.
     */
    private boolean need_extra_info;

    /**
     * 是否需要补充信息
     */
    public boolean needExtraInfo() {
        return need_extra_info;
    }

    /**
     * 车源基本信息
     */
    @NoProguard
    public static class BaseInfo {
        private String title;
        private double price;
        private String search_image_url;
        private String licensed_city;

        public String getTitle() {
            return title;
        }

        public double getPrice() {
            return price;
        }

        public String getSearch_image_url() {
            return search_image_url;
        }

        public String getLicensed_city() {
            return licensed_city;
        }
    }
}
