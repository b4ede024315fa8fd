/*
 * Immutable pair of a banner's motion id and image URL, built by SellRepository from the
 * position-6 raw banner and cached.
 */
package com.zaldevan.carapp.data.sell;

/**
 * 卖车banner。
 */
public class SellBanner {
    private final String motionId;
    private final String imgUrl;

    public SellBanner(String motionId, String imgUrl) {
        this.motionId = motionId;
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMotionId() {
        return motionId;
    }
}
