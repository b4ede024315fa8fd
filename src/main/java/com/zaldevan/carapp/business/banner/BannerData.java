/*
 * Turns a raw server banner into display data that pairs the banner's content with a counter of
 * how often it has been shown. convertBannerItem builds a BannerData from a RawBanner. The
 * ShowLimit part is the only mutable state. Before a show, callers check hasExtraTotalShowCount
 * and hasExtraTodayShowCount. After a successful show they call increaseShowTime, so both the
 * daily and lifetime counters move together. BannerInfo holds the fields the dialog and statistics
 * need and never changes after construction.
 */
package com.zaldevan.carapp.business.banner;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.banner.rawdata.RawBanner;
import com.zaldevan.carapp.util.DateUtil;

/**
 * banner数据
 */
@NoProguard
public class BannerData {
    /**
     * 展示频率控制
     */
    @NonNull
    private ShowLimit mBannerController;

    /**
     * Banner信息
     */
    @NonNull
    private BannerInfo mBannerInfo;

    /**
     * 活动id
     */
    @NonNull
    private String mMotionId;

    /**
     * Stores the three references as given; the motion id is kept both here and inside bannerInfo.
     */
    public BannerData(@NonNull final String motionId,
                      @NonNull final ShowLimit bannerController,
                      @NonNull final BannerInfo bannerInfo) {
        mBannerController = bannerController;
        mBannerInfo = bannerInfo;
        mMotionId = motionId;
    }

    @NonNull
    public ShowLimit getBannerController() {
        return mBannerController;
    }

    @NonNull
    public BannerInfo getBannerInfo() {
        return mBannerInfo;
    }

    @NonNull
    public String getMotionId() {
        return mMotionId;
    }

    /**
     * 从原始数据转换为展示数据
     *
     * @param rawBanner 原始数据
     * @return 数据
     */
    static BannerData convertBannerItem(@NonNull RawBanner rawBanner) {
        // Every conversion starts a fresh ShowLimit with all counters at zero, so any earlier show
        // history is lost unless the caller keeps an existing BannerData. motion_id is passed
        // twice, once for the outer object and once for BannerInfo.
        return new BannerData(
                rawBanner.motion_id,
                new BannerData.ShowLimit(rawBanner.daily_limit, rawBanner.total_limit),
                new BannerData.BannerInfo(
                        rawBanner.banner_link,
                        rawBanner.img_url,
                        rawBanner.isAd,
                        rawBanner.title,
                        rawBanner.motion_id,
                        rawBanner.frame));
    }

    /**
     * banner展示频率控制
     */
    @NoProguard
    public static class ShowLimit {
        /**
         * 最近展示时间
         */
        private long mLastShowDate;

        /**
         * 今天展示次数
         */
        private int mLastDateShowCount;

        /**
         * 历史累计展示次数
         */
        private int mTotalShowCount;

        /**
         * 每天展示上限
         */
        private int mDailyLimit;

        /**
         * 累计展示上限
         */
        private int mTotalLimit;

        /**
         * The show counters and the last show time all start at zero, so the first check of either
         * limit passes as long as that limit is above zero.
         */
        public ShowLimit(final int dailyLimit, final int totalLimit) {
            mDailyLimit = dailyLimit;
            mTotalLimit = totalLimit;
        }

        /**
         * 是否还有累计展示次数
         *
         * @return 累计展示次数 < 累计展示上限
         */
        public boolean hasExtraTotalShowCount() {
            // With a total limit of 3, three calls to increaseShowTime make this false for good. A
            // limit of 0 or less means the banner never qualifies.
            return mTotalShowCount < mTotalLimit;
        }

        /**
         * 是否还有每天展示次数
         *
         * @return 一天内展示上限内
         */
        public boolean hasExtraTodayShowCount() {
            // 上次展示时间不是今天 || 今天展示次数小于每天展示上限
            return !DateUtil.isSameDay(System.currentTimeMillis(), mLastShowDate)
                    || mLastDateShowCount < mDailyLimit;
        }

        /**
         * 更新展示次数
         */
        public void increaseShowTime() {
            // The count restarts at 1 when the last show was on another day. For example, 2 shows
            // yesterday plus one today gives 1, not 3. This check must run before mLastShowDate is
            // overwritten on the next line, or it would always see the same day.
            mLastDateShowCount = DateUtil.isSameDay(System.currentTimeMillis(), mLastShowDate)
                    ? (mLastDateShowCount + 1) : 1;
            mLastShowDate = System.currentTimeMillis();
            // The lifetime count has no upper bound here; only hasExtraTotalShowCount compares it
            // to the limit.
            mTotalShowCount++;
        }
    }

    /**
     * banner信息
     */
    @NoProguard
    public static class BannerInfo {
        /**
         * 是否是广告
         */
        private boolean mIsAdvertising;

        /**
         * banner打开链接
         */
        private String mBannerLink;

        /**
         * banner图片
         */
        private String mImageUrl;

        /**
         * banner标题
         */
        private String mTitle;

        /**
         * banner 帧序号
         */
        private int mFrameSeg;

        /**
         * banner 活动编号
         */
        private String mMotionId;

        /**
         * The parameter order (link, image, ad flag, title, motion id, frame) differs from the
         * field order. convertBannerItem depends on this exact order.
         */
        public BannerInfo(final String bannerLink,
                          final String imageUrl,
                          final boolean isAdvertising,
                          final String title,
                          final String motion_id,
                          final int frameSeg) {
            mIsAdvertising = isAdvertising;
            mBannerLink = bannerLink;
            mImageUrl = imageUrl;
            mTitle = title;
            mMotionId = motion_id;
            mFrameSeg = frameSeg;
        }

        public String getBannerLink() {
            return mBannerLink;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public boolean isAdvertising() {
            return mIsAdvertising;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getFrameSeg() {
            return mFrameSeg;
        }

        public String getMotionId() {
            return mMotionId;
        }
    }
}
