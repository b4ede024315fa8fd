package com.zaldevan.carapp.business.maps.suggestion;

import java.util.List;

/**
 * 地点联想结果, 由 SuggestionResponseParser 从百度地点联想接口的返回中组装.
 */
public class MapSuggestionData {

    /** 联想出的地点, 可能为 null(无结果时) */
    public List<Suggestion> a;

    /**
     * 一条联想地点.
     */
    public static class Suggestion {
        /** 地点名称 */
        public String a;
        /** 纬度 */
        public double b;
        /** 经度 */
        public double c;
        /** 城市 */
        public String d;
        /** 区县 */
        public String e;
    }
}
