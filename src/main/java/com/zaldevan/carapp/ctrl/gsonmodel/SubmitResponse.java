/*
 * Gson model for the response to a form submission. It adds a captcha image field to BaseResponse
 * and two checks that read the inherited status and forced message to tell "captcha required" from
 * "verification failed".
 */
package com.zaldevan.carapp.ctrl.gsonmodel;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.net.HttpURLConnection;

/**
 * 提交表单信息返回gson
 */
@NoProguard
public class SubmitResponse extends BaseResponse {

    public String image;

    public String getImage() {
        return image;
    }

    /**
     * 需要输入图片验证码
     */
    public boolean needVerify() {
        // A status of 400 with no forced message means a captcha must be entered, presumably the
        // one in image.
        return status == HttpURLConnection.HTTP_BAD_REQUEST && TextUtils.isEmpty(getForced_message());
    }

    /**
     * 验证失败
     */
    public boolean verifyFail() {
        // Because && binds tighter than ||, this is true for 401, or for 400 with a non-empty
        // forced message. For any 400 response, it and needVerify never agree.
        return status == HttpURLConnection.HTTP_UNAUTHORIZED ||
                status == HttpURLConnection.HTTP_BAD_REQUEST
                        && !TextUtils.isEmpty(getForced_message());
    }
}
