/*
 * RecyclerView adapter behind the mine page. It holds a flat list of MineItem, and each item
 * carries a numeric view type and a data payload. onCreateViewHolder maps the view type to a
 * layout and a holder class, and onBindViewHolder hands the item's payload to that holder's
 * bindData, which casts it to the type it expects. MineFragment.showItems replaces the whole list
 * through replaceItems. The adapter also owns a RecommendController for the recommendation rows,
 * and the fragment's refresh calls cancel that controller's loading.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.common.NullViewHolder;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.home.recommend.RecommendController;

import java.util.ArrayList;
import java.util.List;

public class MineAdapter extends RecyclerView.Adapter
        implements MineFragment.Refreshable {
    private final FragmentActivity activity;
    @NonNull
    private final RecommendController homeManager;
    private final LayoutInflater inflater;
    @NonNull
    private final MineContract.Presenter presenter;
    @NonNull
    private final List<MineItem> items = new ArrayList<>();

    public MineAdapter(@NonNull MineContract.Presenter presenter, FragmentActivity activity) {
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;

        // The config supplies the statistics event names and a label string for the recommendation
        // controller, tagged with the MINE page id.
        homeManager = new RecommendController(activity, new RecommendController.RecommendConfig(
                "mine_all_recommend_car_click",
                "mine_recommends",
                "mine_more_recommend_car_button_click",
                "\u6211\u7684",
                "mine_recommend_car_show",
                "mine_recommend_click"
        ), PageId.MINE);
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers returned here must match the cases in newViewHolder. For example, type 3
        // produces a BannerHolder.
        return items.get(position).getViewType();
    }

    /**
     * Several types share a holder class with different layouts: 1 and 19 both make an
     * EntranceHolder, and the divider, header and empty-state types use NullViewHolder, which gets
     * no data of its own.
     */
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            // Types 18 and 17 are the thick and thin divider lines.
            case 18:
                holder = new NullViewHolder(
                        inflater.inflate(R.layout.split_line_thick, parent, false));
                break;
            case 17:
                holder = new NullViewHolder(
                        inflater.inflate(R.layout.split_line_thin, parent, false));
                break;
            case 0:
                holder = new MineLoginHolder(inflater.inflate(R.layout.mine_personal,
                        parent, false), presenter);
                break;
            case 3:
                holder = new BannerHolder(inflater.inflate(R.layout.mine_banner,
                        parent, false), presenter);
                break;
            case 4:
                holder = new MineSaleCarHolder(inflater.inflate(R.layout.mine_sale_record,
                        parent, false), presenter);
                break;
            case 6:
                holder = new MineTabHolder(inflater.inflate(R.layout.mine_record_tab_indicator,
                        parent, false), presenter);
                break;
            case 13:
                holder = new MineSameCarHistoryHolder(inflater.inflate(R.layout.mine_online_same_car_item,
                        parent, false));
                break;
            case 12:
                holder = new NullViewHolder(inflater.inflate(R.layout.mine_online_same_car_head,
                        parent, false));
                break;
            case 11:
                holder = new SameCarItemHolder(inflater.inflate(R.layout.mine_rrc_same_car_item,
                        parent, false), presenter);
                break;
            case 10:
                holder = new PriceIntervalHolder(inflater.inflate(R.layout.mine_rrc_same_car_head,
                        parent, false));
                break;
            case 14: {
                holder = new SameCarEmptyHolder(inflater.inflate(R.layout.samecar_empty,
                        parent, false), presenter);
                break;
            }
            case 15: {
                holder = new NullViewHolder(inflater.inflate(R.layout.mine_recomend_header, parent, false));
                break;
            }
            case 16: {
                holder = new MineRecommendHolder(inflater.inflate(R.layout.recommend_item_rl, parent, false), presenter);
                break;
            }
            case 1:
                holder = new EntranceHolder(inflater.inflate(R.layout.mine_entrance,
                        parent, false), presenter);
                break;
            case 19:
                holder = new EntranceHolder(inflater.inflate(R.layout.mine_entrance_old,
                        parent, false), presenter);
                break;
            case 7:
                holder = new NullViewHolder(inflater.inflate(R.layout.offer_record_head, parent, false));
                break;
            case 8:
                holder = new MineOfferRecordHolder(inflater.inflate(R.layout.offer_record_item, parent, false), presenter);
                break;
            case 9:
                holder = new NullViewHolder(inflater.inflate(R.layout.offer_record_empty_expensive, parent, false));
                break;
            case 21:
                holder = new MineOwnerDescHolder(inflater.inflate(R.layout.car_owner_desc, parent, false), presenter);
                break;
            case 22:
                // Only the two function grid holders receive the activity; BottomFunctionHolder
                // uses it as the context for its grid adapter.
                holder = new MineFunctionHolder(activity, inflater.inflate(R.layout.mine_function_container, parent, false), presenter);
                break;
            case 23:
                holder = new BottomFunctionHolder(activity, inflater.inflate(R.layout.mine_bottom_function_container, parent, false), presenter);
                break;
        }
        return holder;
    }

    public void bindItem(BaseViewHolder holder, int positon) {
        // A null entry in the list binds null data instead of throwing here, and the holder
        // decides what to do with it.
        holder.bindData(items.get(positon) == null ? null : items.get(positon).getData());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(@NonNull List<MineItem> newItems) {
        items.clear();
        items.addAll(newItems);
        // notifyDataSetChanged redraws every row with no per-item animation, since no diff between
        // the old and new lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Nothing is reloaded here; the call only cancels any recommendation loading in progress.
        homeManager.cancelLoading();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because newViewHolder only builds BaseViewHolder subclasses.
        bindItem((BaseViewHolder) holder, position);
    }
}
