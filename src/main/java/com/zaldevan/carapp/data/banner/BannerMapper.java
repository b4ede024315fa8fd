/*
 * Turns a RawBannerData reply into display entries: all banners, banners at one fixed position,
 * bottom modules and start-up images. The four static methods all follow the same path. A null or
 * unsuccessful reply returns an empty list. Otherwise the raw list itself, not a copy, goes to
 * ValidationUtil.removeInvalidModels, and the method returns empty if CollectionUtils.isEmpty
 * reports nothing left. Each remaining item is then copied into a new entry, with string fields
 * passed through ValidationUtil.nullToEmpty and numbers and booleans copied directly. Results are
 * never null and keep the raw order.
 */
package com.zaldevan.carapp.data.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.banner.entity.BannerEntry;
import com.zaldevan.carapp.data.banner.entity.BottomModuleEntry;
import com.zaldevan.carapp.data.banner.entity.StartUpImageEntry;
import com.zaldevan.carapp.data.banner.rawdata.RawBanner;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.data.banner.rawdata.RawBottomModule;
import com.zaldevan.carapp.data.banner.rawdata.RawStartUpImage;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerMapper {
    /**
     * The banner_pos value that toMainBanners keeps. Example: raw positions 1, 3, 3 give two main
     * banners, and 1, 2 give an empty list.
     */
    private static final int MAIN_BANNER_POSITION = 3;

    /**
     * Converts every banner regardless of position, one entry per raw item left after validation.
     */
    @NonNull
    public static List<BannerEntry> toBanners(
            @Nullable final RawBannerData rawBannerData) {
        final List<BannerEntry> result = new ArrayList<BannerEntry>();
        // A failed or missing reply yields an empty list rather than an exception, so callers need
        // no null check on the result.
        if (rawBannerData == null || !rawBannerData.isSuccess()) {
            return result;
        }

        final List<RawBanner> rawBanners = rawBannerData.banners;
        // The emptiness check follows this call so it judges the list as removeInvalidModels
        // leaves it.
        ValidationUtil.removeInvalidModels(rawBanners);
        if (CollectionUtils.isEmpty(rawBanners)) {
            return result;
        }

        for (RawBanner raw : rawBanners) {
            final BannerEntry bannerEntry = new BannerEntry();
            bannerEntry.key = ValidationUtil.nullToEmpty(raw.motion_id);
            bannerEntry.title = ValidationUtil.nullToEmpty(raw.img_url);
            bannerEntry.imageUrl = ValidationUtil.nullToEmpty(raw.banner_link);
            bannerEntry.position = raw.banner_pos;
            bannerEntry.link = ValidationUtil.nullToEmpty(raw.type);
            bannerEntry.isAd = raw.isAd;
            bannerEntry.motionId = ValidationUtil.nullToEmpty(raw.title);
            bannerEntry.frame = raw.frame;
            result.add(bannerEntry);
        }
        return result;
    }

    /**
     * Same pipeline as toBanners, but only items at MAIN_BANNER_POSITION are converted, so the
     * result may be empty even when the reply has banners.
     */
    @NonNull
    public static List<BannerEntry> toMainBanners(
            @Nullable final RawBannerData rawBannerData) {
        final List<BannerEntry> result = new ArrayList<BannerEntry>();
        if (rawBannerData == null || !rawBannerData.isSuccess()) {
            return result;
        }

        final List<RawBanner> rawBanners = rawBannerData.banners;
        ValidationUtil.removeInvalidModels(rawBanners);
        if (CollectionUtils.isEmpty(rawBanners)) {
            return result;
        }

        for (RawBanner raw : rawBanners) {
            // Filtering before the entry is built means skipped items allocate nothing and leave
            // no gaps in the result.
            if (raw.banner_pos != MAIN_BANNER_POSITION) {
                continue;
            }
            final BannerEntry bannerEntry = new BannerEntry();
            bannerEntry.key = ValidationUtil.nullToEmpty(raw.motion_id);
            bannerEntry.title = ValidationUtil.nullToEmpty(raw.img_url);
            bannerEntry.imageUrl = ValidationUtil.nullToEmpty(raw.banner_link);
            bannerEntry.position = raw.banner_pos;
            bannerEntry.link = ValidationUtil.nullToEmpty(raw.type);
            bannerEntry.isAd = raw.isAd;
            bannerEntry.motionId = ValidationUtil.nullToEmpty(raw.title);
            bannerEntry.frame = raw.frame;
            result.add(bannerEntry);
        }
        return result;
    }

    /**
     * Reads the bottom_module list and copies image, title, url and frame into each entry.
     */
    @NonNull
    public static List<BottomModuleEntry> toBottomModules(
            @Nullable final RawBannerData rawBannerData) {
        final List<BottomModuleEntry> result = new ArrayList<BottomModuleEntry>();
        if (rawBannerData == null || !rawBannerData.isSuccess()) {
            return result;
        }

        final List<RawBottomModule> rawBottomModules = rawBannerData.bottom_module;
        ValidationUtil.removeInvalidModels(rawBottomModules);
        if (CollectionUtils.isEmpty(rawBottomModules)) {
            return result;
        }

        for (RawBottomModule raw : rawBottomModules) {
            final BottomModuleEntry bottomModuleEntry = new BottomModuleEntry();
            bottomModuleEntry.imageUrl = ValidationUtil.nullToEmpty(raw.image_url);
            bottomModuleEntry.title = ValidationUtil.nullToEmpty(raw.title);
            bottomModuleEntry.url = ValidationUtil.nullToEmpty(raw.url);
            bottomModuleEntry.frame = raw.frame;
            result.add(bottomModuleEntry);
        }

        return result;
    }

    /**
     * Reads the start_up_image list. Duration and notice_time are copied as they arrive, and every
     * string field goes through nullToEmpty.
     */
    @NonNull
    public static List<StartUpImageEntry> toStartUpImages(
            @Nullable final RawBannerData rawBannerData) {
        final List<StartUpImageEntry> result = new ArrayList<StartUpImageEntry>();
        if (rawBannerData == null || !rawBannerData.isSuccess()) {
            return result;
        }

        final List<RawStartUpImage> rawStartUpImages = rawBannerData.start_up_image;
        ValidationUtil.removeInvalidModels(rawStartUpImages);
        if (CollectionUtils.isEmpty(rawStartUpImages)) {
            return result;
        }

        for (RawStartUpImage raw : rawStartUpImages) {
            final StartUpImageEntry startUpImageEntry = new StartUpImageEntry();
            startUpImageEntry.key = ValidationUtil.nullToEmpty(raw.motion_id);
            startUpImageEntry.duration = raw.duration;
            startUpImageEntry.endDate = ValidationUtil.nullToEmpty(raw.end_date);
            startUpImageEntry.url = ValidationUtil.nullToEmpty(raw.image_url);
            startUpImageEntry.noticeTime = raw.notice_time;
            startUpImageEntry.startDate = ValidationUtil.nullToEmpty(raw.start_date);
            startUpImageEntry.title = ValidationUtil.nullToEmpty(raw.tag);
            startUpImageEntry.tag = ValidationUtil.nullToEmpty(raw.url);
            startUpImageEntry.isAd = raw.isAd;
            startUpImageEntry.motionId = ValidationUtil.nullToEmpty(raw.title);
            result.add(startUpImageEntry);
        }

        return result;
    }
}
