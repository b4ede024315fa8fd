/*
 * Loads home-screen banner entries through an Rx subscription to BannerRepository, converts each
 * emitted RawBannerData with BannerMapper and binds the result to the carousel slots passed in at
 * construction. Binding resets every slot, groups entries by their position number and gives each
 * slot the group for its index plus one. Slots whose group is empty are hidden, except the first.
 * Call load() to start and unsubscribe() to cancel; hasSlots() gates all view work, so nothing is
 * touched while the activity or any slot's flow or container is null.
 */
package com.zaldevan.carapp.home.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.banner.BannerMapper;
import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.data.banner.entity.BannerEntry;
import com.zaldevan.carapp.data.banner.rawdata.RawBannerData;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.model.home.Banner;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.viewflow.FlowIndicator;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * 加载并显示首页轮播区域的控制器
 */
public class BannerController {
    private static final String TAG = "banner";

    /**
     * Held so unsubscribe() can cancel the load; null before load() and after unsubscribe().
     */
    @Nullable
    private Subscription subscription;

    /**
     * Slot index to analytics suffix; only indices 0 and 1 have entries, so a third slot's event
     * name would end in the text null through string concatenation.
     */
    private Map<Integer, String> positionNames = new HashMap<Integer, String>();
    private Activity activity;
    private List<BannerSlot> slots;

    public BannerController(Activity activity, List<BannerSlot> slots) {
        this.activity = activity;
        this.slots = slots;

        positionNames.put(0, "up");
        positionNames.put(1, "middle");
    }

    /**
     * 加载轮播图片数据
     */
    public void load() {
        // Every onNext maps and rebinds. onError and onCompleted are empty, so a failed load
        // leaves the slots as they were.
        subscription = BannerRepository.getInstance()
            .getBanners()
            .subscribe(new Subscriber<RawBannerData>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(RawBannerData rawData) {
                    onRawBanners(rawData);
                }

                @Override
                public void onCompleted() {
                }

                public void onRawBanners(RawBannerData rawData) {
                    List<BannerEntry> banners = BannerMapper.toBanners(rawData);
                    bindBanners(banners);
                }
            });
    }

    /**
     * 取消订阅
     */
    public void unsubscribe() {
        // Clearing the field makes repeated calls no-ops.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * 首页轮播是否准备好了
     */
    public boolean hasSlots() {
        // Ready needs a non-empty slot list, an activity and, for each slot, a flow and container;
        // the indicator may be null.
        boolean ready = slots != null && activity != null && slots.size() > 0;
        if (ready) {
            for (BannerSlot slot : slots) {
                ready = ready && slot.isReady();
            }
        }
        return ready;
    }

    /**
     * 绑定Banner数据到轮播图
     *
     * @param banners banners
     */
    public void bindBanners(@NonNull List<BannerEntry> banners) {
        // Return before any view change when the slots are not usable.
        if (!hasSlots()) return;
        // Resets all slots first, so a slot whose position has no entries this time does not keep
        // the previous adapter.
        hideExtraSlots();
        // Groups entries by position, keeping input order within a group; for example positions 1,
        // 1, 2 give {1: [a, b], 2: [c]}.
        SparseArray<List<BannerEntry>> bannerPaper = new SparseArray<List<BannerEntry>>();
        for (final BannerEntry banner : banners) {
            final int pos = banner.position;
            List<BannerEntry> posBanners = bannerPaper.get(pos);
            if (posBanners == null) {
                posBanners = new ArrayList<BannerEntry>();
                posBanners.add(banner);
                bannerPaper.append(pos, posBanners);
            } else {
                posBanners.add(banner);
            }
        }

        for (int i = 0; i < slots.size(); i++) {
            // Positions are 1-based: slot 0 shows position 1 and slot 1 shows position 2. Entries
            // with position 0 or above slots.size() are never shown.
            final List<BannerEntry> postBanners = bannerPaper.get(i + 1);
            if (postBanners != null && postBanners.size() > 0) {
                slots.get(i).container.setVisibility(View.VISIBLE);
                bindSlot(slots.get(i), postBanners, i);
            } else {
                // The first slot is never hidden here; with no entries it stays visible with the
                // adapter set during the reset.
                if (i > 0) {
                    slots.get(i).container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定包含数据的banner到轮播图控件上
     *
     * @param banners banners
     */
    private void bindSlot(BannerSlot slot, List<BannerEntry> banners, final int index) {
        // Adapter
        final BaseListAdapter<BannerEntry> adapter = new BaseListAdapter<BannerEntry>(
            activity, R.layout.home_universal_imageview,
            banners) {

            // Each page loads its image from entry.title. A click logs the entry's fields, then
            // opens entry.imageUrl in a web view when link equals the web-view banner type.
            @Override
            protected void convert(ItemViewHolder item, final BannerEntry entry) {
                if (entry != null) {
                    item.setImageUrl(R.id.common_niv_layout, entry.title);
                    item.setOnClickListener(R.id.common_niv_layout, new NoDoubleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("pic_src", entry.title);
                            map.put("activity_id", entry.key);
                            map.put("url", entry.imageUrl);
                            map.put("isAd", String.valueOf(entry.isAd));
                            map.put("title", entry.motionId);
                            map.put("frame_seq", String.valueOf(entry.frame));
                            StatisticUtils.logEventWithParams("home_banner_pos_"
                                + positionNames.get(index), map);

                            if (TextUtils.equals(entry.link, Banner.BANNER_TYPE_WEBVIEW)) {
                                String url = entry.imageUrl;
                                // "#" counts as having no target, so nothing opens.
                                if (url != null && !url.equals("#")) {
                                    WebViewLauncher.open(activity, url, null, 2, TAG);
                                }
                            }
                        }
                    });
                }
            }
        };
        // A new adapter replaces the previous one on every bind; the indicator is attached only
        // when the slot has one.
        slot.flow.setAdapter(adapter);
        final FlowIndicator indicator = slot.indicator;
        if (indicator != null) {
            slot.flow.setFlowIndicator(indicator);
        }
    }

    /**
     * 隐藏多余的广告位
     */
    private void hideExtraSlots() {
        if (hasSlots()) {
            for (int i = 0; i < slots.size(); i++) {
                if (i > 0) {
                    slots.get(i).container.setVisibility(View.GONE);
                }
                bindSlot(slots.get(i), null, i);
            }
        }
    }

    /**
     * 首页banner位置
     */
    public static class BannerSlot {
        /**
         * Package-private so the controller reads them directly.
         */
        ViewFlow flow;
        FlowIndicator indicator;
        View container;

        public BannerSlot(ViewFlow flow, FlowIndicator indicator, View container) {
            this.flow = flow;
            this.indicator = indicator;
            this.container = container;
        }

        /**
         * The indicator is optional and not checked.
         */
        public boolean isReady() {
            return flow != null && container != null;
        }
    }

}
