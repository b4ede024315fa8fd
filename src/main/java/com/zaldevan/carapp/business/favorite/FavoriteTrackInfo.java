/*
 * Holds two immutable strings, a recommend id and a list type, which FavoriteBookmarkManager adds
 * to its tap log as recmd and type.
 */
package com.zaldevan.carapp.business.favorite;

/**
 * 收藏动作的更多信息
 */
public class FavoriteTrackInfo {
    /**
     * 推荐ID
     */
    private final String recommendId;
    /**
     * 列表类型
     */
    private final String listType;

    public FavoriteTrackInfo(String recommendId, String listType) {
        this.recommendId = recommendId;
        this.listType = listType;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public String getListType() {
        return listType;
    }
}
