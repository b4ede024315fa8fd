/*
 * Response wrapper whose public, nullable activities list carries the PopupPolicy entries; an
 * absent list stays null.
 */
package com.zaldevan.carapp.data.detailpage.popup;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 详情页弹窗活动的策略列表
 */
@NoProguard
public class RawPopupPolicies extends BaseResponse {
    @Nullable
    public List<PopupPolicy> activities;
}
