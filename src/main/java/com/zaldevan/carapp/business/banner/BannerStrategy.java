/*
 * Controls showing the banner for one page. It loads saved show counts from the data cache,
 * decides whether a show is allowed, and displays the dialog once the image is downloaded. The
 * constructor starts an asynchronous cache read that sets bannerData and marks the strategy as
 * loaded. tryShow does nothing before then. The static shownBanners list is shared by all
 * instances and limits each page to one successful show per process. This holds even after
 * BannerManager rebuilds its strategies. After a show, the updated counters are written back under
 * the same cache key, so the next instance can read them.
 */
package com.zaldevan.carapp.business.banner;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.data.banner.rawdata.RawBanner;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * page策略
 */
class BannerStrategy {

    private static final String TAG = "BannerStrategy";

    /**
     * 1个app生命周期内Banner只能展示一次
     */
    private static List<PageId> shownBanners = new ArrayList<>();

    /**
     * 页面
     */
    @NonNull
    private final PageId banner;

    /**
     * 当前banner的展示数据
     */
    @Nullable
    private BannerData bannerData;

    /**
     * 数据是否加载完毕
     */
    private boolean loaded = false;

    /**
     * 图片是否正在加载
     */
    private boolean loading = false;

    /**
     * If the cache read fails, onError is empty, so loaded stays false and this instance never
     * shows.
     */
    public BannerStrategy(@NonNull PageId banner, @NonNull final RawBanner rawBanner) {
        this.banner = banner;
        DataManager.getInstance()
                .get(getKey(), BannerData.class)
                .subscribe(new Subscriber() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        onDataEntry((DataEntry<BannerData>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void onDataEntry(DataEntry<BannerData> dataEntry) {
                        bannerData = dataEntry.content;
                        // Saved counters are reused only while the cached motion id matches the
                        // raw banner's motion id. A new campaign id starts again from zero counts.
                        if (bannerData == null || !TextUtils.equals(bannerData.getMotionId(), rawBanner.motion_id)) {
                            bannerData = BannerData.convertBannerItem(rawBanner);
                        }
                        // Set last so that tryShow sees loaded only after bannerData has been
                        // assigned.
                        loaded = true;
                    }
                });
    }

    /**
     * 尝试显示Banner
     */
    void tryShow() {
        // The loading flag blocks a second image request while one is still in progress.
        if (loaded && !loading && canShow()) {
            showBanner();
        }
    }

    /**
     * 是否能展示
     *
     * @return 能展示 true
     */
    private boolean canShow() {
        if (bannerData == null) {
            return false;
        }

        BannerData.ShowLimit showLimit = bannerData.getBannerController();
        // All three checks must pass. For example, with a daily limit of 1 and one show already
        // today, this is false until the date changes, even if the total limit still allows more.
        return showLimit.hasExtraTotalShowCount()
                && showLimit.hasExtraTodayShowCount()
                && !shownBanners.contains(banner);
    }

    /**
     * 展示Banner
     */
    private void showBanner() {
        if (bannerData == null) {
            return;
        }

        final BannerData.BannerInfo bannerInfo = bannerData.getBannerInfo();
        final PageContainer foreground = PageLifecycleTracker.getInstance().getForegroundPage();
        // A foreground activity is needed to host the dialog. Returning here, before loading is
        // set, leaves later attempts free to retry.
        if (foreground == null || foreground.getActivity2() == null) {
            return;
        }
        // Set just before the request. The failure, cancel and complete callbacks each reset it,
        // so a single failed load does not block future attempts.
        loading = true;
        ImageLoader.getInstance().loadImage(
                bannerInfo.getImageUrl(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // 展示失败
                        loading = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        loading = false;
                        // The load is asynchronous, so the captured page's activity is checked
                        // again. Returning here still leaves loading cleared and the counts
                        // unchanged.
                        if (foreground == null
                                || foreground.getActivity2() == null
                                || bitmap == null) {
                            return;
                        }
                        new CommonDialog(
                                foreground.getActivity2(),
                                R.style.transparent_dialog,
                                new BannerDialog(bannerInfo, bitmap, banner.pageKey)).show();
                        // 打点
                        StatisticUtils.logEvent(banner.pageKey + "_global_banner_show");
                        // 刷新展示次数
                        bannerData.getBannerController().increaseShowTime();
                        DataManager.getInstance().put(getKey(), bannerData);
                        shownBanners.add(banner);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loading = false;

                    }
                });
    }

    private String getKey() {
        // The key is "BannerStrategy_" plus the page key, lowercased. For example, a page key of
        // ABC gives bannerstrategy_abc. The constructor's read and the save after showing must use
        // the same key.
        return ("BannerStrategy_" + banner.pageKey).toLowerCase();
    }
}
