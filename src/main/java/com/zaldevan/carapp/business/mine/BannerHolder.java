/*
 * Shows a horizontally flowing banner strip on the mine page from a list of BannerEntry objects.
 * The constructor wires a ViewFlow to a circle indicator and to one item adapter, and bindData and
 * showBanners only feed new lists into that adapter. An empty list hides the whole row. Clicking a
 * banner cell logs a statistics event with the banner's fields and then asks the presenter to open
 * a URL.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.data.banner.entity.BannerEntry;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.viewflow.CircleFlowIndicator;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import java.util.List;
import java.util.Map;

/**
 * 我的页面 banner
 */
public class BannerHolder
        extends PresenterViewHolder {
    private final ViewFlow bannerFlow;
    private final CircleFlowIndicator bannerIndicator;

    /**
     * Created once in the constructor and kept for the holder's life. showBanners swaps its items
     * instead of building a new adapter.
     */
    private final BaseListAdapter<BannerEntry> bannerAdapter;
    @Nullable
    private List<BannerEntry> banners;

    @Override
    public void bindData(@Nullable Object data) {
        // Unchecked cast: the data bound to this view type must be a List of BannerEntry, or a
        // ClassCastException follows when elements are read.
        showBanners((List<BannerEntry>) data);
    }

    public BannerHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        bannerFlow = (ViewFlow) itemView.findViewById(R.id.banner);
        bannerIndicator = (CircleFlowIndicator) itemView.findViewById(R.id.banner_indicator);
        bannerFlow.setFlowIndicator(bannerIndicator);

        bannerAdapter = new BaseListAdapter<BannerEntry>(itemView.getContext(),
                R.layout.mine_banner_item) {
            @Override
            protected void convert(ItemViewHolder holder, final BannerEntry banner) {
                holder.setOnClickListener(R.id.mine_banner_riv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != banner) {
                            // The click is logged before navigation, so the event is recorded even
                            // when opening the URL leaves the page.
                            trackBannerClick(banner);
                            ((MineContract.Presenter) presenter).openUrl(banner.imageUrl);
                        }
                    }

                    private void trackBannerClick(BannerEntry bannerEntry) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("pic_src", bannerEntry.title);
                        params.put("activity_id", bannerEntry.key);
                        params.put("url", bannerEntry.imageUrl);
                        // The position is read from the holder at click time, not captured when
                        // the cell was converted.
                        params.put("position", String.valueOf(holder.getPosition()));
                        params.put("isAd", String.valueOf(bannerEntry.isAd));
                        params.put("title", bannerEntry.motionId);
                        params.put("frame_seq", String.valueOf(bannerEntry.frame));
                        StatisticUtils.logEventWithParams("mine_banner_click_event", params);
                    }

                });
                holder.setImageUrl(R.id.mine_banner_riv, banner.title);
            }
        };

        bannerFlow.setAdapter(bannerAdapter);
    }

    public void showBanners(@Nullable List<BannerEntry> banners) {
        if (!CollectionUtils.isEmpty(banners)) {
            if (itemView.getVisibility() != View.VISIBLE) {
                itemView.setVisibility(View.VISIBLE);
            }
            // List equality compares element by element, so a new list with equal entries leaves
            // the adapter and indicator untouched. The indicator is attached again only after new
            // items are loaded.
            if (!banners.equals(this.banners)) {
                this.banners = banners;
                bannerAdapter.setItems(this.banners);
                bannerFlow.setFlowIndicator(bannerIndicator);
            }
        } else {
            // Both null and empty lists collapse the row with GONE, so it takes no space.
            // this.banners is not cleared here, so showing the earlier list again later makes the
            // row visible but skips the reload.
            itemView.setVisibility(View.GONE);
        }
    }
}
