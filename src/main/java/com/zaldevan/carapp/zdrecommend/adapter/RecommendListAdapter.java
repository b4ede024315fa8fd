/*
 * Adapts the recommended car list, with an optional header and footer, to a RecyclerView.
 * Positions run: header at 0 if one is set, then one row per car, then the footer last if one is
 * set. Example: header, footer and 3 cars give 5 positions, with cars at 1 to 3. Cars are kept
 * unique by id across setItems and addItems through the ids list, while totalCount counts every
 * incoming car, including ones dropped as duplicates. Header and footer content come from small
 * HeaderItem and FooterItem holders that setHeaderItem and setFooterItem change before a full
 * refresh.
 */
package com.zaldevan.carapp.zdrecommend.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.util.DisplayUtils2;
import com.zaldevan.carapp.zdrecommend.AppointTracker;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;//说明是带有Header的
    private static final int TYPE_ITEM = 2;//说明是不带有header和footer的
    private static final int TYPE_FOOTER = 3;
    @NonNull
    private final List<ZDRecommendItem> items = new ArrayList<>();
    @NonNull
    private final Activity activity;
    @NonNull
    private final FavoriteBookmarkManager collectManager;
    @NonNull
    private LayoutInflater inflater;
    @NonNull
    private AppointTracker appointHandler;
    HeaderItem headerItem;
    FooterItem footerItem;
    /**
     * Ids already shown, kept in step with items; addItems checks it so a car fetched again is not
     * listed twice.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * Counts all cars received, duplicates included, so it can be larger than getDataCount.
     */
    private int totalCount = 0;
    private LinearLayout headerView;
    private View footerView;

    public RecommendListAdapter(@NonNull final Activity activity,
                                @NonNull final FavoriteBookmarkManager collectManager,
                                @NonNull final AppointTracker appointHandler) {
        super();
        this.activity = activity;
        this.collectManager = collectManager;
        this.appointHandler = appointHandler;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Positions serve as stable ids, so an id refers to a slot in the list, not to a car.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the whole list. Example: incoming ids [a, b, a] give totalCount 3 but two rows, a
     * then b, in first-seen order.
     */
    public void setItems(@NonNull List<ZDRecommendItem> items) {
        this.totalCount = items.size();
        this.items.clear();
        this.ids.clear();
        List<ZDRecommendItem> temp = new ArrayList<>();
        if (items != null) {
            for (ZDRecommendItem item : items) {
                if (!ids.contains(item.getId())) {
                    this.ids.add(item.getId());
                    temp.add(item);
                }
            }
        }
        this.items.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. Ids seen in this or any earlier call since the last setItems are skipped,
     * but totalCount still grows by the full incoming size.
     */
    public void addItems(@NonNull List<ZDRecommendItem> items) {
        this.totalCount += items.size();
        List<ZDRecommendItem> temp = new ArrayList<>();
        if (items != null) {
            for (ZDRecommendItem item : items) {
                if (!ids.contains(item.getId())) {
                    this.ids.add(item.getId());
                    temp.add(item);
                }
            }
        }
        this.items.addAll(temp);
        notifyDataSetChanged();
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Must be called before setHeaderItem, which writes into headerItem. The default item has no
     * recommendation, so the first bind collapses the header to zero height.
     */
    public void setHeaderView(LinearLayout headerView) {
        this.headerView = headerView;
        this.headerItem = new HeaderItem(false, "");
        RecyclerView.LayoutParams ps = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils2.dpToPx(44f));
        ps.topMargin = DisplayUtils2.dpToPx(10f);
        ps.bottomMargin = DisplayUtils2.dpToPx(10f);
        this.headerView.setLayoutParams(ps);
        notifyItemInserted(0);
    }

    /**
     * Must be called before setFooterItem. The footer takes the last position, getItemCount() - 1.
     */
    public void setFooterView(View footerView) {
        this.footerItem = new FooterItem(false, "");
        this.footerView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Position 0 is the header only when a header view exists. The footer position is one past the
     * last car, shifted by one when a header exists.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return TYPE_HEADER;
        } else if ((headerView != null && position == items.size() + 1)
                || (headerView == null && position == items.size())) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Header and footer holders wrap the single view handed in, so at most one of each is meant to
     * be on screen. Every other type gets a freshly inflated car row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }

        if (footerView != null && viewType == TYPE_FOOTER) {
            return new FooterViewHolder(footerView);
        }

        return new ItemViewHolder(inflater, inflater.inflate(
                R.layout.zd_recommend_item, parent, false), collectManager, appointHandler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.bindHeader(headerItem);
            }
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.bindFooter(footerItem);
            }
            return;
        }
        // Subtracts one from the bound position when a header is present.
        final int pos = headerView == null ? position : position - 1;
        final ZDRecommendItem item = items.get(pos);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.bindCar(item);
        }
    }

    /**
     * Turns a holder's layout position into an index into items, with the same header offset as
     * onBindViewHolder.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }

    /**
     * Adds one position for each of the header and footer that is set.
     */
    @Override
    public int getItemCount() {
        if (headerView != null && footerView != null) {
            return items.size() + 2;
        } else if (headerView == null && footerView != null) {
            return items.size() + 1;
        } else if (headerView != null && footerView == null) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    public int getDataCount() {
        return this.items.size();
    }

    /**
     * Changes the shared header item in place and refreshes everything, so the header rebinds with
     * the new range.
     */
    public void setHeaderItem(boolean hasRecommend, String buddleString) {
        headerItem.hasRecommend = hasRecommend;
        headerItem.priceRange = buddleString;
        notifyDataSetChanged();
    }

    /**
     * The visible flag is stored and all rows refresh; FooterViewHolder does not read it when
     * binding.
     */
    public void setFooterItem(boolean visible) {
        footerItem.visible = visible;
        notifyDataSetChanged();
    }

    public static class FooterItem {
        public boolean visible;
        public String message;

        public FooterItem(boolean visible, String message) {
            this.visible = visible;
            this.message = message;
        }
    }

    public static class HeaderItem {
        public boolean hasRecommend;
        public String priceRange;//当前的预算范围

        public HeaderItem(boolean hasRecommend, String priceRange) {
            this.hasRecommend = hasRecommend;
            this.priceRange = priceRange;
        }
    }
}
