/*
 * Statistics data for TRADE shares: url becomes the event name prefix (order gives order_trade),
 * and params supplies the event's key-value pairs. ShareChannel may add a url entry to this map.
 * setParams(null) is allowed, since trackEvent then uses a new map.
 */
package com.zaldevan.carapp.business.share.shareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易类分享的统计参数<br>
 * url作为统计事件名的前缀,params是统计事件附带的参数key-value对
 */

public class ShareParams {
    /**
     * 统计事件名的前缀
     */
    String url;

    /**
     * 统计事件附带的参数key-value对
     */
    Map<String, String> params = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
