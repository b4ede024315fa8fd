package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's {@code BaseResponse} (not served by any registry): the result of
 * a share, 0 success, 1 cancelled, 2 failed.
 */
public class BaseResponse {
    public int errCode;
}
