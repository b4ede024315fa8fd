/*
 * Feeds the horizontal list of recommended cars on the detail page. bindData stores the
 * recommendation list and the tracking fields, and then each car position shows a card plus one
 * extra trailing position that shows a "see more" view. getItemViewType and bindViewHolder both
 * use the same rule to pick the row kind: a position inside the list is a car, any other is
 * "more". The click listeners made in bindViewHolder read the tracking fields at click time, so a
 * click reports the values from the latest bindData call.
 */
package com.zaldevan.carapp.detailpage.recommend;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.detailpage.info.ActivityItem;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.ListCarItemCardContainer;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendCarAdapter extends RecyclerView.Adapter {

    // 重新布局，会有两种View会被加入到RecyclerVIew中，一种是推荐车辆，另一种是“查看更多”
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_CAR = 1;
    private static final int TYPE_MORE = 2;

    /**
     * Null means the adapter shows no rows at all, not even "more". Otherwise the row count is the
     * list size plus one.
     */
    @Nullable
    private List<CarSummary> relatedRecommend;
    private Activity activity;
    /**
     * Both format strings are loaded once in the constructor. The price pattern is parsed as HTML
     * after formatting.
     */
    private String priceFormat;
    private String infoFormat;
    private DetailPageController pageContext;

    /**
     * These tracking values change only when data.base is non-null, so a bind without base keeps
     * the previous car's values.
     */
    private String logId = "";
    private String traffic = "";
    private String dfr = "";
    /**
     * Starts as "", and TextUtils.equals("", x) is false for any non-empty x and for null, so the
     * first bindData call always counts as a car change.
     */
    private String currentCarId = "";
    /**
     * JSON array of the recommended ids, built only when the PV event fires and reused later by
     * click events.
     */
    private String carIdList = "";
    /**
     * Kept apart from dfr: click tracking sends this value, while launching a recommended car
     * passes dfr from base.
     */
    private String currentDfr;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateViewHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and returns
        // RecommendCarHolder for both view types.
        bindViewHolder((RecommendCarHolder) holder, position);
    }

    public RecommendCarAdapter(@NonNull final Activity activity,
                               @NonNull DetailPageController pageContext) {
        this.activity = activity;
        this.pageContext = pageContext;
        Resources resources = activity.getResources();
        priceFormat = resources.getString(R.string.home_recommend_car_price_pattern);
        infoFormat = resources.getString(R.string.detail_recommend_car_info);
    }

    /**
     * Must run before the rows are meaningful, because it replaces the list and the tracking
     * fields and then refreshes every row.
     */
    public void bindData(DetailPageData data) {
        // 在当前这个data没有被更新前，adapter绑定的还是跟data之前匹配的数据
        if (data.base != null) {
            logId = data.base.log_id;
            traffic = data.base.traffic;
            currentDfr = data.current_dfr;
            dfr = data.base.dfr;
        }
        // The list is replaced even when base is null, so rows and tracking values can come from
        // different binds.
        relatedRecommend = data.related_recommend;
        // 如果当前车辆与之前的不一致，需要对车源列表进行PV发送
        if (!TextUtils.equals(currentCarId, data.car_id)) {
            currentCarId = data.car_id;
            if (relatedRecommend != null && !relatedRecommend.isEmpty()) {
                List<String> carIdList = new ArrayList<>();
                for (CarSummary carSummary : relatedRecommend) {
                    // Null entries are skipped, so carIdList can be shorter than relatedRecommend.
                    if (carSummary != null) {
                        carIdList.add(carSummary.getId());
                    }
                }
                this.carIdList = JsonUtil.toJson(carIdList);

                LogUtil.logValue("app_statistic",
                        "detail page send recommend car PV, dfr is "
                                + data.current_dfr);
                new EventTracker("detailpage_recommend")
                        .put("car_id", currentCarId)
                        .put("car_id_list", this.carIdList)
                        .put("log_id", logId)
                        .put("traffic", traffic)
                        .put("dfr", data.current_dfr)
                        .send();
            }
        }
        // Called after all fields are set, so the rebinding rows see the new list and the new
        // tracking values.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With a list of 4, positions 0 to 3 are cars and position 4, the extra row from
        // getItemCount, is "more".
        if (relatedRecommend != null && position >= 0
                && position < relatedRecommend.size()) {
            return TYPE_CAR;
        }
        return TYPE_MORE;
    }

    @Nullable
    public List<CarSummary> getRelatedRecommend() {
        return relatedRecommend;
    }

    public RecommendCarHolder inflateViewHolder(ViewGroup group, int viewType) {
        View view;
        if (viewType == TYPE_CAR) {
            view = activity.getLayoutInflater().inflate(R.layout.detail_recommend_car_item, group,
                    false);

            Drawable shadow = activity.getResources().getDrawable(
                    R.drawable.detail_recommend_car_item_shadow);
            // The shadow is applied only when the inflated root is the card container. Otherwise
            // the card shows no shadow.
            if (shadow != null && view instanceof ListCarItemCardContainer) {
                ((ListCarItemCardContainer) view).setShadow(shadow);
            }
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.home_recommend_car_more, group,
                    false);
        }
        return new RecommendCarHolder(view);
    }

    public void bindViewHolder(RecommendCarHolder holder, int position) {
        // Skips the "more" row and any position outside the current list, so that row keeps its
        // layout as inflated.
        if (holder.getItemViewType() != TYPE_CAR || relatedRecommend == null
                || position < 0 || position >= relatedRecommend.size()) {
            // 这里是查看更多按钮
            return;
        }
        // Read once at bind time, so the click event reports this bound position, not one looked
        // up when the click happens.
        final int adapterPosition = holder.getAdapterPosition();

        final CarSummary car = relatedRecommend.get(position);
        if (holder.image != null) {
            holder.image.setImageUrl(car.image_url);
        }
        if (holder.titleView != null) {
            holder.titleView.setText(car.title);
        }
        if (holder.infoView != null) {
            String licensedDate = FormatUtils.formatDateChinese(car.licensed_date);
            // infoFormat takes two string arguments: the licensed date in Chinese format and the
            // mileage with its unit appended.
            String mileage = car.mileage + "万公里";
            holder.infoView.setText(String.format(infoFormat, licensedDate, mileage));
        }
        if (holder.priceView != null) {
            // The price is put into an HTML pattern, and the result is parsed with
            // TextSizeTagHandler as the tag handler for the pattern's custom tags.
            Spanned span = Html.fromHtml(String.format(priceFormat, car.price), null,
                    new TextSizeTagHandler());
            holder.priceView.setText(span);
        }
        if (holder.customCard != null) {
            // The listener is set again on each bind, so a recycled card always opens and reports
            // the car it now shows.
            holder.customCard.setCustomOnClickListener(new ListCarItemCardContainer.CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    LogUtil.log("holder.getAdapterPosition() = " + adapterPosition);
                    StatisticUtils.logEvent("detailpage_sold_recommend_car_click");

                    // 发送点击推荐车辆事件
                    new EventTracker("detailpage_recommend_click")
                            .put("car_id", car.id)
                            .put("car_id_list", carIdList)
                            .putInt("detailpage_recommend_click_pos",
                                    adapterPosition)
                            .put("current_car_id", currentCarId)
                            .put("log_id", logId)
                            .put("traffic", traffic)
                            .put("dfr", currentDfr)
                            .send();
                    LogUtil.logValue("app_statistic",
                            "detail page launch from detail-page-recommend, dfr is " + dfr);

                    // Launch goes through EventDispatcher as an ActivityItem carrying the
                    // controller's position, instead of starting the activity directly.
                    DetailPageActivity.LaunchParams params = new DetailPageActivity.LaunchParams(
                            car.id, dfr);
                    EventDispatcher.post(new ActivityItem(params,
                            pageContext.getPosition()));
                }
            });
        }
    }

    /**
     * A null list gives 0 rows, and an empty list gives 1 row holding only "more".
     */
    @Override
    public int getItemCount() {
        // 推荐车辆之后多一项“查看更多”
        return relatedRecommend == null ? 0 : relatedRecommend.size() + 1;
    }

    /**
     * Every view field may be null because the "more" layout may lack these ids, and findViewById
     * returns null for an absent id. bindViewHolder checks each one.
     */
    public static class RecommendCarHolder extends RecyclerView.ViewHolder {
        @Nullable
        private ListCarItemCardContainer customCard;
        @Nullable
        private UniversalImageView image;
        @Nullable
        private TextView titleView;
        @Nullable
        private TextView infoView;
        @Nullable
        private TextView priceView;

        public RecommendCarHolder(@NonNull View itemView) {
            super(itemView);
            // customCard is set only when the root view is the card container, so "more" rows get
            // no click handling here.
            if (itemView instanceof ListCarItemCardContainer) {
                customCard = (ListCarItemCardContainer) itemView;
            }
            image = (UniversalImageView) itemView.findViewById(R.id.car_img);
            titleView = (TextView) itemView.findViewById(R.id.car_title);
            infoView = (TextView) itemView.findViewById(R.id.car_info);
            priceView = (TextView) itemView.findViewById(R.id.car_price);
        }
    }
}
