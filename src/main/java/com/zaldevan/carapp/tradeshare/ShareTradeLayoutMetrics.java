/*
 * Holds the pixel sizes of the composed share image and derives the header, QR-area start and
 * total heights from them.
 */
package com.zaldevan.carapp.tradeshare;

public class ShareTradeLayoutMetrics {
    /**
     * 底部区域的基准高度
     */
    private static final double QR_BASE_HEIGHT = 78.0;

    /**
     * 页头的空隙大小
     */
    private int topMargin;
    /**
     * 顶部块高度
     */
    private int bannerHeight;
    private int photoHeight;
    private int footerHeight;

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void scalePhotoHeight(double screenWidth, double photoWidth, double photoHeight) {
        // Keeps the photo's aspect ratio at screen width: 1080 wide with a 540x200 photo gives
        // 400.
        this.photoHeight = (int) (screenWidth * photoHeight / photoWidth);
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    /**
     * 按屏幕宽度与二维码图片宽度的比例缩放底部高度
     */
    public void scaleFooterHeight(double screenWidth, double qrWidth) {
        this.footerHeight = (int) (QR_BASE_HEIGHT * (screenWidth / qrWidth));
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getTotalHeight() {
        // The footer is subtracted, so margin 30, banner 900, photo 400 and footer 156 give 1174.
        return getTopMargin() + getBannerHeight() + getPhotoHeight() - getFooterHeight();
    }

    public int getHeaderHeight() {
        return getTopMargin() + getBannerHeight();
    }

    public int getContentHeight() {
        // Same example gives 774, and adding the photo's 400 reaches the total of 1174.
        return getTopMargin() + getBannerHeight() - getFooterHeight();
    }
}
