/*
 * Server response body carrying three optional lists: raw banners, start-up images and bottom
 * modules. Any of the lists may be null.
 */
package com.zaldevan.carapp.data.banner.rawdata;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

@NoProguard
public class RawBannerData extends BaseResponse{
    @Nullable
    public List<RawBanner> banners;

    @Nullable
    public List<RawStartUpImage> start_up_image;

    @Nullable
    public List<RawBottomModule> bottom_module;
}
