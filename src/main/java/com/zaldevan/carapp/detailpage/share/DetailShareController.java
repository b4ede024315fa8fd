/*
 * Builds the share content for a car detail page and hooks it to the page's share button. The
 * constructor reads the title and description format strings and attaches the click listener, so
 * the activity's layout must already contain R.id.share. bindData fills the title, description,
 * link and thumbnail from valid page data and caches a ShareInfo, opening the share menu at once
 * if auto-share was requested. The button listener logs a statistics event and opens the share
 * menu with the cached ShareInfo.
 */
package com.zaldevan.carapp.detailpage.share;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.business.share.shareService.ShareType;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.storage.UrlHelper;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

public class DetailShareController {

    /**
     * Every share field starts as an empty string, so getShareInfo can build a ShareInfo even
     * before bindData has accepted data.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String titleFormat = "";
    private String descFormat = "";

    private String shareUrl = "";
    private String shareImageUrl = "";

    /**
     * Built only by bindData; stays null until valid data arrives.
     */
    @Nullable
    private ShareInfo shareInfo;
    @Nullable
    private DetailPageData pageData;
    private View shareButton;
    /**
     * Never cleared in this class, so with it set, each valid bindData call opens the share menu
     * again.
     */
    private boolean autoShare = false;
    private Activity activity;

    public DetailShareController(@NonNull Activity ctx, boolean autoShareWhenInitialized) {
        activity = ctx;
        autoShare = autoShareWhenInitialized;

        Resources resources = ctx.getResources();
        titleFormat = resources.getString(R.string.detailpage_share_title);
        descFormat = resources.getString(R.string.detailpage_share_content);
        bindShareButton();
    }

    /**
     * Invalid or null data is ignored and the earlier values are kept; the title format takes
     * base.title, and the description format takes car_series and then price.
     */
    public void bindData(@Nullable DetailPageData pageData) {
        if (pageData != null && pageData.checkModelDataVaild()) {
            this.pageData = pageData;
            shareTitle = String.format(titleFormat, pageData.base.title);
            shareDesc = String.format(descFormat, pageData.base.car_series, pageData.base.price);

            shareUrl = UrlHelper.BASE_URL + pageData.car_id;
            shareUrl = UrlHelper.appendParams(shareUrl);

            // Uses the first picture of the first image group with a fixed query string appended;
            // when there is no such picture, shareImageUrl keeps its earlier value, initially an
            // empty string.
            if (!pageData.images.isEmpty() && !pageData.images.get(0).image.isEmpty()) {
                shareImageUrl = pageData.images.get(0).image.get(0) + "?imageMogr2/strip/thumbnail/x160/crop/160x";
            }

            shareInfo = buildShareInfo(shareTitle, shareDesc, shareUrl, shareImageUrl);

            if (autoShare) {
                ShareService.getInstance().showShareMenu(activity, shareInfo);
            }
        }
    }

    @NonNull
    private ShareInfo buildShareInfo(String title, String desc, String url, String imageUrl) {
        ShareInfo shareInfo = new ShareInfo.Builder()
                .setType(ShareType.DETAIL)
                .setTitle(title)
                .setContent(desc)
                .setUrl(url)
                .setImageUrl(imageUrl)
                .build();
        return shareInfo;
    }

    /**
     * Without cached data it builds a ShareInfo from the current fields and does not store it, so
     * each call returns a new object.
     */
    @NonNull
    public ShareInfo getShareInfo() {
        if (shareInfo == null) {
            ShareInfo shareInfo = buildShareInfo(this.shareTitle, shareDesc, this.shareUrl, this.shareImageUrl);
            return shareInfo;
        } else {
            return shareInfo;
        }
    }

    /**
     * findViewById returns null when the id is missing, and the next call would then throw.
     */
    private void bindShareButton() {
        shareButton = activity.findViewById(R.id.share);

        shareButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                // The event logs first_hop, and the URL falls back to the raw shareUrl until a
                // ShareInfo has been built.
                map.put("fh", pageData == null ? "" : pageData.first_hop);
                map.put("url", shareInfo == null ? shareUrl : shareInfo.getUrl());
                StatisticUtils.logEventWithParams("detail_share_btn", map);

                // Passes the cached shareInfo, which is still null until bindData has accepted
                // data.
                ShareService.getInstance().showShareMenu(activity, shareInfo);
            }
        });
    }
}
