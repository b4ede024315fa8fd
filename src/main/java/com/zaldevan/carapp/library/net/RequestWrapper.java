package com.zaldevan.carapp.library.net;

import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.net.response.NetworkResponse;
import com.zaldevan.carapp.request.ParamsEncoder;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 承载 HermesRequest 的 Volley 请求.
 * <p>
 * 地址、方法、参数、header、优先级和编码都取自 HermesRequest; GET 和 DELETE 的参数拼在地址后,
 * 其余方法的参数作为表单 body. 解析、回调和结束都交回给 HermesRequest.
 * </p>
 *
 * @param <T> 回包类型
 */
public class RequestWrapper<T extends BaseResponse> extends Request<T> {

    @NonNull
    private final HermesRequest<T> request;

    public RequestWrapper(@NonNull HermesRequest<T> request) {
        super(request.getMethod(), buildUrl(request), null);
        this.request = request;
        setRetryPolicy(new DefaultRetryPolicy(RequestHelper.timeoutMs,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * 签名后的地址; GET 和 DELETE 没有 body, 参数拼在它后面, 顺序和编码与签名所覆盖的串
     * (SignatureEncryptor 用 ParamsEncoder 编出的串) 相同, 服务端才能校验.
     */
    @NonNull
    private static String buildUrl(@NonNull HermesRequest<?> request) {
        String url = request.getActualUrl();
        if (request.getMethod() == Method.GET || request.getMethod() == Method.DELETE) {
            String query = new String(ParamsEncoder.encodeParams(request.getParams(), request.getCharset()),
                    Charset.forName(request.getCharset()));
            if (query.endsWith("&")) {
                query = query.substring(0, query.length() - 1);
            }
            if (!query.isEmpty()) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A copy is handed over, so the cookie added for this send is not added again on a retry.
        return request.processHeaders(new HashMap<>(request.getHeaders()));
    }

    @Override
    protected Map<String, String> getParams() {
        return request.getParams();
    }

    @Override
    protected String getParamsEncoding() {
        return request.getCharset();
    }

    @Override
    public byte[] getBody() {
        return ParamsEncoder.encodeParams(request.getParams(), getParamsEncoding());
    }

    @Override
    public Priority getPriority() {
        return Priority.values()[request.getPriority()];
    }

    @Override
    protected Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        NetworkResponse networkResponse = new NetworkResponse(response.statusCode, response.data,
                response.headers);
        // A body that could not be parsed gives null, which is still delivered as the response.
        return Response.success(request.parseNetworkResponse(networkResponse), null);
    }

    @Override
    protected void deliverResponse(T response) {
        request.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        request.deliverError(new ApiErrorCodes.RequestError(error));
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        request.finish();
    }
}
