/*
 * Contract a page object exposes so shared code can read its PageId, level, route URI, key,
 * visibility and hosting Activity, and pass it a request's verify-code result. The LEVEL constants
 * run from 0 to 4 and are the values PageId entries store as pageLevel.
 */
package com.zaldevan.carapp.model.pagetype;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.CustomURI;

/**
 * 这里主要是定义Page的基础信息
 * 类型、名称、Page级别
 */
public interface PageContainer {
    int LEVEL_0 = 0;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;

    /**
     * @param uri 可能为空
     */
    void setUri(@Nullable CustomURI uri);

    // 处理验证码逻辑
    <T extends BaseResponse> boolean handleVerifyResult(@NonNull final HermesRequest<T> request,
                                                        @Nullable SubmitResponse submitResponse);

    @NonNull
    PageId getPageId();

    /**
     * Expected to match one of the LEVEL constants above, as PageId's pageLevel does.
     */
    int getPageLevel();

    @Nullable
    CustomURI getUri();

    @Nullable
    String getPageKey();

    boolean isPageVisible();

    @Nullable
    Activity getActivity2();
}
