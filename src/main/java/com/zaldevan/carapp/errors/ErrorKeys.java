/*
 * Constant string keys for error reports: four name the error, stack, data and class of a JSON
 * parse failure, and three a detail page load failure with its request id and car id.
 */
package com.zaldevan.carapp.errors;

/**
 * 错误相关的键名
 */
public class ErrorKeys {

    public static final String jsonParseError = "json_parse_error";

    public static final String jsonParseStack = "json_parse_stack";

    public static final String jsonParseData = "json_parse_data";

    public static final String jsonParseClass = "json_parse_class";

    public static final String detailPageLoadFail = "detail_page_load_fail"; // 详情页加载失败

    public static final String detailPageLoadFailRequestId = "detail_page_load_fail_request_id"; // 失败requestId

    public static final String detailPageLoadFailCarId = "detail_page_load_fail_car_id"; // 失败carId
}
