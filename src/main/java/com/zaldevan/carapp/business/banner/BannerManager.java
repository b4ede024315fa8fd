/*
 * Decides which page gets which global banner and when to try showing it. init registers for page
 * lifecycle events and subscribes to the banner repository. Each successful banner list rebuilds a
 * per-page map of BannerStrategy objects, built only from positions 4 and 5. When a page leaves
 * status 2, a show attempt is posted to the main thread. The attempt goes ahead only if that page
 * is still in the foreground when the task runs. The strategies map is shared between the
 * repository callback and these posted tasks.
 */
package com.zaldevan.carapp.business.banner;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.data.banner.rawdata.RawBanner;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.util.ThreadUtil;

import java.util.Map;

import rx.Subscriber;

/**
 * banner管理
 */
public class BannerManager implements PageLifecycleTracker.LifecycleListener {

    /**
     * 首页banner位置
     */
    private static final int HOME_POSITION = 4;

    /**
     * 我的banner位置
     */
    private static final int MINE_POSITION = 5;

    /**
     * 位置对应的页面
     */
    private static final Map<Integer, PageId> POSITION_TYPES = new ArrayMap<Integer, PageId>() {{
        // Positions other than 4 and 5 have no page and are dropped when the strategies map is
        // built.
        put(HOME_POSITION, PageId.HOME);
        put(MINE_POSITION, PageId.MINE);
    }};

    /**
     * Created eagerly when the class loads. init still has to be called before any banner can
     * appear.
     */
    private static final BannerManager INSTANCE = new BannerManager();

    /**
     * 多页面banner策略
     */
    private final Map<PageId, BannerStrategy> strategies = new ArrayMap<>();

    private BannerManager() {
    }

    /**
     * Registers the lifecycle listener before subscribing, so status changes are received as soon
     * as strategies exist. Empty onCompleted and onError mean a failed load simply leaves the map
     * as it was.
     */
    public void init() {
        PageLifecycleTracker.getInstance().addListener(this);
        BannerRepository.getInstance().getBanners()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onBannerData((RawBannerData) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onBannerData(RawBannerData rawBannerData) {
                        if (rawBannerData == null
                                || !rawBannerData.isSuccess()
                                || rawBannerData.banners == null) {
                            return;
                        }
                        // Each successful response replaces every strategy. A new BannerStrategy
                        // reloads its cached show counts, so the counts survive through the cache,
                        // not through this map.
                        strategies.clear();
                        for (RawBanner banner : rawBannerData.banners) {
                            // Only the first valid banner for each page is kept. If two banners
                            // both have position 4, the first one in the list becomes the home
                            // page strategy and the second is skipped.
                            if (banner != null
                                    && banner.checkModelDataVaild()
                                    && POSITION_TYPES.containsKey(banner.banner_pos)
                                    && !strategies.containsKey(POSITION_TYPES.get(banner.banner_pos))) {
                                PageId pageId = POSITION_TYPES.get(banner.banner_pos);
                                strategies.put(pageId, new BannerStrategy(pageId, banner));
                            }
                        }
                    }
                });
    }

    public static BannerManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onPageCreatedEvent(@NonNull PageContainer container) {

    }

    @Override
    public void onPageDetachedEvent(@NonNull PageContainer container) {

    }

    @Override
    public void onPageStatusChanged(@NonNull final PageContainer page, int previousStatus) {
        // Reacts only when the previous status was 2 and the page has a strategy. Other
        // transitions do nothing.
        if (previousStatus == 2 && strategies.containsKey(page.getPageId())) {
            // The task runs later, so it re-checks that the same page is still in the foreground
            // and still has a strategy. The map may have been rebuilt in the meantime.
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // 本页面不再位于前台
                    if (PageLifecycleTracker.getInstance().getForegroundPage() != page
                            || !strategies.containsKey(page.getPageId())) {
                        return;
                    }
                    // tryShow applies its own loaded, loading and limit checks, so calling it here
                    // does not guarantee a dialog.
                    strategies.get(page.getPageId()).tryShow();
                }
            });
        }
    }

    @Override
    public void onForegroundSwitched(long foregroundInterval) {

    }
}
