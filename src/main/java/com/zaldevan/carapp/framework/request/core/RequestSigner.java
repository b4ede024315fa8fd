package com.zaldevan.carapp.framework.request.core;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.request.DefaultRequestInterceptor;
import com.zaldevan.carapp.request.RequestIdentity;
import com.zaldevan.carapp.request.SignatureEncryptor;
import com.zaldevan.carapp.util.DataFormatUtil;

import java.util.concurrent.TimeUnit;

/**
 * Fills in common params, id, signed url and tag on every new request.
 */
public class RequestSigner extends DefaultRequestInterceptor {

    @NonNull
    private SignatureEncryptor encryptor = new SignatureEncryptor();

    /**
     * Shared by all signer instances; it keeps ids distinct when the same method and url are built
     * in the same millisecond.
     */
    private static volatile long idCounter = 0;

    @NonNull
    @Override
    public <T extends BaseResponse> HermesRequest<T> prepare(@NonNull HermesRequest<T> request) {
        // 1. Add common post params
        addCommonParams(request);
        // 2. Assign id for request
        request.setId(buildRequestId(request));
        // 3. Assign actual request url
        request.setActualUrl(buildQueryString(request));
        // 4. Add request id to tag
        request.setTag(new RequestIdentity(request.getGroup(), request.getId()));

        // Runs last, after every param above has been added.
        encryptor.signPost(request);

        return request;
    }

    /**
     * Add common post params to request
     */
    private <T extends BaseResponse> void addCommonParams(@NonNull HermesRequest<T> request) {
        // 1. Add timestamp to request
        request.addParam("timestamp", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
        // 2. Add last page tag
        String lastPageHeader = request.getParams().get("last_page_name");
        // A page name already set by the caller is kept; only a missing or empty one is filled
        // from the foreground page.
        if (TextUtils.isEmpty(lastPageHeader)) {
            lastPageHeader = PageLifecycleTracker.getInstance().getForegroundPageTitle();
            request.addParam("last_page_name", lastPageHeader);
        }
        // The user fields are added only when isSupported is false; null values become "", so the
        // keys are always present then.
        if (!DeviceInfo.getInstance().isSupported()) {
            String phoneNum = UserSession.getInstance().getLoginPhoneNum();
            if (phoneNum == null) {
                phoneNum = "";
            }
            request.addParam("mobile", phoneNum);

            String loginToken = UserSession.getInstance().getLoginToken();
            if (loginToken == null) {
                loginToken = "";
            }
            request.addParam("login_token", loginToken);
        }
    }

    /**
     * Build requestId for the request from its method, url, the current time and a counter.
     */
    private <T extends BaseResponse> String buildRequestId(@NonNull HermesRequest<T> request) {
        // Method, url, time and counter are joined with ":" and hashed, so the id has a fixed
        // length whatever the url is.
        long counter;
        synchronized (RequestSigner.class) {
            counter = idCounter++;
        }
        String preSignStr =
                "Request:" +
                        request.getMethod() + ":" +
                        request.getUrl() + ":" +
                        System.currentTimeMillis() + ":" +
                        counter;
        return DataFormatUtil.md5OfString(preSignStr);
    }

    /**
     * Build the signed url for the request
     */
    private <T extends BaseResponse> String buildQueryString(@NonNull HermesRequest<T> request) {
        // 1. Build query string result.
        String url = request.getUrl();
        // Starts empty; it holds only what signUrl puts in plus the helper's common params, never
        // the request's post params.
        ArrayMap<String, String> urlParams = new ArrayMap<>();

        // 2. Sign url params.
        encryptor.signUrl(request, urlParams);

        // 3. Append common params and build url with them
        return RequestHelper.buildUrl(url, RequestHelper.addCommonParams(urlParams));
    }
}
