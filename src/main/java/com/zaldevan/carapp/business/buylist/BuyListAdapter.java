/*
 * Each BuyListItem's type picks a holder class and layout in onCreateViewHolder, and binding hands
 * the item's data to that holder. The controllers, managers and city labels are passed to the
 * holders when they are created, not when they are bound. Removing a row takes two calls:
 * setMessageRes removes it from the data, then showMessage notifies the RecyclerView at the same
 * position.
 */
package com.zaldevan.carapp.business.buylist;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buylist.holder.BuyListItemHolder;
import com.zaldevan.carapp.business.buylist.holder.CarSeriesRankHolder;
import com.zaldevan.carapp.business.buylist.holder.CountHolder;
import com.zaldevan.carapp.business.buylist.holder.LargeCarHolder;
import com.zaldevan.carapp.business.buylist.holder.NearHowToBuyHolder;
import com.zaldevan.carapp.business.buylist.holder.SellEntryHolder;
import com.zaldevan.carapp.business.buylist.holder.SimilarSeriesHolder;
import com.zaldevan.carapp.business.buylist.holder.SmallCarHolder;
import com.zaldevan.carapp.business.buylist.holder.SoldCarSubscriptionHolder;
import com.zaldevan.carapp.business.buylist.holder.SubscriptionHolder;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.carlistpage.BuyerFormController;
import com.zaldevan.carapp.carlistpage.compare.BuyCompareManager;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.presenter.CarListLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * 买车列表的 adapter. 行类型由 CarInfoPresenter 组装 BuyListItem 时给出:
 * 0 小图车源, 1 大图车源, 2 周边车源说明, 3/4 订阅当前筛选 (小图/大图), 5 相似车系, 6 卖车入口,
 * 7 车系排行, 8 车源数量提示 (买车需求表单), 9/11 已售车源, 10/12 已售车源的订阅卡片.
 */
public class BuyListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Supplies the inflater and is passed to holders that need an activity.
     */
    @NonNull
    private final Activity activity;
    @NonNull
    private final FavoriteBookmarkManager favoriteManager;
    /**
     * Also builds the view for type 8 rows instead of a layout.
     */
    @NonNull
    private final BuyerFormController formController;
    @NonNull
    private final BuyListController listController;
    /**
     * 城市标签只在车源城市与当前城市不同时显示, 当前城市由 setCity 更新.
     */
    @NonNull
    private final CarListLabels cityLabels = new CarListLabels();
    /**
     * Holders that are already created keep the value they received.
     */
    @Nullable
    private BuyCompareManager compareManager;
    /**
     * The adapter's own copy; callers change it only through setItems and setMessageRes.
     */
    @NonNull
    private final List<BuyListItem> items = new ArrayList<>();

    public BuyListAdapter(@NonNull Activity activity,
                          @NonNull FavoriteBookmarkManager favoriteManager,
                          @NonNull BuyerFormController formController,
                          @NonNull BuyListController listController) {
        this.activity = activity;
        this.favoriteManager = favoriteManager;
        this.formController = formController;
        this.listController = listController;
    }

    /**
     * 需要在 RecyclerView 创建车源卡片之前设置, 卡片在创建时取得对比开关的管理器.
     */
    public void setCompareManager(@Nullable BuyCompareManager compareManager) {
        this.compareManager = compareManager;
    }

    /**
     * Copies the list, so later changes to the caller's list do not show; null gives an empty
     * list.
     */
    public void setItems(@Nullable List<BuyListItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 车源卡片 (在售和已售) 的数量, 不含各种提示卡片.
     */
    public int getCarCount() {
        // For example, rows of types 8, 0, 0, 5 and 9 give 3.
        int count = 0;
        for (BuyListItem item : items) {
            int type = item.getType();
            // These are the on-sale and sold car rows; prompt and subscription cards are not
            // counted.
            if (type == 0 || type == 1 || type == 9 || type == 11) {
                count++;
            }
        }
        return count;
    }

    /**
     * 对比状态变化后重新绑定, 让各卡片的对比开关与当前对比列表一致.
     */
    public void notifyCompareChanged() {
        // Rebinds every row, because any card's compare switch may have changed.
        notifyDataSetChanged();
    }

    public void setCity(String city) {
        // One label object is shared by all car holders, so the new city reaches every card on
        // rebind.
        cityLabels.setCity(city);
        notifyDataSetChanged();
    }

    /**
     * 移除 position 处的一行 (订阅成功后订阅卡片不再展示).
     */
    public void setMessageRes(int position) {
        // Removes the row from the data without notifying; call showMessage with the same position
        // afterwards, or the RecyclerView's count falls out of step.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public void showMessage(int position) {
        // Does no range check and changes no data; it only reports the removal.
        notifyItemRemoved(position);
    }

    /**
     * 重新绑定 position 处的一行; 不在列表范围内的值不做处理.
     */
    public void showToast(int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, so the mapping in the class overview must match
        // what onCreateViewHolder handles.
        return items.get(position).getType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity's context; parent is passed only for layout params and is not
        // attached to.
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 0:
                return new BuyListItemHolder(inflater.inflate(R.layout.buy_list_small_car_item, parent, false),
                        favoriteManager, compareManager, cityLabels);
            case 1:
                return new LargeCarHolder(inflater.inflate(R.layout.buy_list_large_car_item, parent, false),
                        favoriteManager, compareManager, cityLabels);
            case 2:
                return new NearHowToBuyHolder(inflater.inflate(R.layout.buy_list_near_how_to_buy, parent, false));
            case 3:
            case 4:
                // Types 3 and 4 share one holder and one layout.
                return new SubscriptionHolder(activity, listController,
                        inflater.inflate(R.layout.buy_list_subscription, parent, false));
            case 5:
                return new SimilarSeriesHolder(activity,
                        inflater.inflate(R.layout.buy_list_similar_series, parent, false), listController);
            case 6:
                return new SellEntryHolder(inflater.inflate(R.layout.buy_list_sell_entry, parent, false),
                        listController);
            case 7:
                return new CarSeriesRankHolder(activity,
                        inflater.inflate(R.layout.buy_list_car_series_rank, parent, false));
            case 8:
                // The form controller provides this row's view and handles it.
                return new CountHolder(formController.createView(parent), formController);
            case 9:
            case 11:
                // Types 9 and 11 share the sold car layout and do not get favorite, compare or
                // city helpers.
                return new SmallCarHolder(inflater.inflate(R.layout.buy_list_sold_car_item, parent, false));
            case 10:
            case 12:
                return new SoldCarSubscriptionHolder(activity, listController,
                        inflater.inflate(R.layout.buy_list_sold_car_subscription, parent, false));
            default:
                // Any new row type needs a case here, or creating its holder throws.
                throw new IllegalArgumentException("viewType " + viewType + " not supported");
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Passes the item's data without its type; the holder created for that type must accept
        // it.
        holder.bindData(items.get(position).getData());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
