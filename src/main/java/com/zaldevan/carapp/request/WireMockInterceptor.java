/*
 * When DeviceInfo reports the device as unsupported, adds two entries to the map built while URL
 * parameters are assembled. One is a WireMock flag taken from the mock setting, the other an
 * X-RAW-PARAMETERS string built from the request's own parameters. On supported devices the map
 * passes through unchanged. InterceptorManager calls this after the session cookie interceptor.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WireMockInterceptor extends DefaultRequestInterceptor {

    private static final String WIRE_MOCK_KEY = "WireMock";

    private static final String RAW_PARAMETERS_KEY = "X-RAW-PARAMETERS";

    private static final String ON = "1";

    private static final String OFF = "0";

    @NonNull
    @Override
    public final <T extends BaseResponse> Map<String, String> appendUrlParams(@NonNull HermesRequest<T> request,
                                                                        @NonNull Map<String, String> params) {
        if (!DeviceInfo.getInstance().isSupported()) {
            addWireMockHeader(params);
            addRawParameters(request, params);
        }
        return params;
    }

    private void addWireMockHeader(@NonNull Map<String, String> params) {
        // "1" when SettingsManager reports mock mode, otherwise "0".
        String wireMockStatus = SettingsManager.getInstance().isMock() ? ON : OFF;
        LogUtil.logValue(RequestSender.TAG, "Add wire mock header: " + wireMockStatus);
        params.put(WIRE_MOCK_KEY, wireMockStatus);
    }

    private <T extends BaseResponse> void addRawParameters(
            @NonNull HermesRequest<T> request, @NonNull Map<String, String> params) {
        Map<String, String> requestParams = request.getParams();

        StringBuilder joinedParameters = new StringBuilder();
        boolean first = true;

        final List<String> list = new ArrayList<>();
        for (String param : requestParams.keySet()) {
            list.add(param);
        }
        // Sorting fixes the order whatever the map's iteration order. Example: {b=2, a=1} gives
        // "a=1&b=2". Only the values pass through FormatUtils.encodeUrl; the keys are appended as
        // they are.
        Collections.sort(list);
        for (String key : list) {
            // The first flag puts & only between pairs, so there is no leading or trailing &; an
            // empty parameter map gives an empty string.
            if (!first) {
                joinedParameters.append("&");
            }
            joinedParameters.append(key);
            final String value = requestParams.get(key);
            LogUtil.logValue(RequestSender.TAG, "Bypass x-raw-parameter: " + key + "->" + value);
            joinedParameters.append("=");
            joinedParameters.append(FormatUtils.encodeUrl(value));
            first = false;
        }

        final String rawParametersValue = joinedParameters.toString();
        LogUtil.logValue(RequestSender.TAG, "Add final x-raw-parameters: " + rawParametersValue);
        params.put(RAW_PARAMETERS_KEY, rawParametersValue);
    }
}
