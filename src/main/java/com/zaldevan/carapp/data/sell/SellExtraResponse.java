/*
 * Response to a sell extra-info submit, carrying one flag read through isDirectInspect.
 */
package com.zaldevan.carapp.data.sell;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 卖车补充信息提交的返回
 */
@NoProguard
public class SellExtraResponse extends BaseResponse {
    /**
     * 是否可以直接预约上门检测
     */
    private boolean direct_inspect;

    /**
     * Defaults to false when the field is never set.
     */
    public boolean isDirectInspect() {
        return direct_inspect;
    }
}
