/*
 * List adapter for the recommendation detail page. It shows a first date header, common date
 * headers, a footer and car rows, and each row's view type is the model's own `getModelType`.
 * `setItems` replaces the rows, and `getView` inflates a layout per type and fills it; car rows
 * are bound through `CarItemHolder`, which adds the licensed city and a favourite switch.
 * `reportCarClick` opens the car page for a car row and logs a click event. The favourite switch
 * appears only after `setDetailListener` has supplied a manager, and rows bound before that keep
 * their switch hidden.
 */
package com.zaldevan.carapp.recommend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.FavoriteTrackInfo;
import com.zaldevan.carapp.business.recommend.RecommendItemFragment;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.model.recommend.RecommendCommonHeadModel;
import com.zaldevan.carapp.model.recommend.RecommendFirstHeadModel;
import com.zaldevan.carapp.model.recommend.RecommendListType;
import com.zaldevan.carapp.presenter.CarItemBinder;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 推荐详情页的BaseAdapter
 */
public class RecommendDetailAdapter extends BaseAdapter {

    private static final String CLICK_EVENT_NAME = "recommend_detail_list_car_item_click";
    /**
     * The models must return types 0 to 3. `ListView` requires every view type to be below this
     * count.
     */
    private static final int CLICK_VIEW_TYPE_COUNT = 4;

    @NonNull
    private LayoutInflater inflater;

    /**
     * A single label cache is shared by every car row bind.
     */
    @NonNull
    private CarListLabels imageCache;

    /**
     * Format string with one argument, which `CarItemHolder` fills with the licensed city.
     */
    private final String cityTemplate;

    /**
     * The adapter keeps its own copy, so later changes to the list passed to `setItems` do not
     * reach it.
     */
    private final List<RecommendListType> items = new ArrayList<>();

    // null 时代表未开启收藏功能
    @Nullable
    private FavoriteBookmarkManager detailListener;

    public RecommendDetailAdapter(@NonNull Activity context) {
        inflater = LayoutInflater.from(context);
        imageCache = new CarListLabels();
        cityTemplate = DisplayUtils.getString(R.string.transfer_city_template);
    }

    public void setDetailListener(FavoriteBookmarkManager listener) {
        this.detailListener = listener;
    }

    public void setItems(List<RecommendListType> recommendPageResults) {
        // Passing null leaves the adapter empty.
        items.clear();
        if (recommendPageResults != null) {
            items.addAll(recommendPageResults);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids do not stay with an item after `setItems`.
        return i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 头部不可点击，内容可点击。
     */
    @Override
    public boolean isEnabled(int position) {
        // Only car rows (type 3) respond to clicks; date headers and the footer do not.
        return getItemViewType(position) == 3;
    }

    @Override
    public int getViewTypeCount() {
        return CLICK_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getModelType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // 0: 首个日期头，1: 普通日期头，2: 列表尾，3: 车辆
        if (convertView == null) {
            // A recycled view is always of the same type, because the type comes from
            // `getItemViewType`. Inflation is therefore needed only when no view is offered.
            if (type == 0) {
                convertView = inflater.inflate(
                        R.layout.activity_recommend_detail_list_header_first, parent, false);
            } else if (type == 1) {
                convertView = inflater.inflate(
                        R.layout.activity_recommend_detail_list_header_common, parent, false);
            } else if (type == 3) {
                convertView = inflater.inflate(R.layout.recommend_detail_list_item, parent, false);
            } else if (type == 2) {
                convertView = inflater.inflate(
                        R.layout.activity_recommend_detail_list_header_end, parent, false);
            }
        }
        switch (type) {
            case 0:
                TextView monthView = (TextView) convertView.findViewById(R.id.recommend_car_month);
                TextView dayView = (TextView) convertView.findViewById(R.id.recommend_car_day);
                // `computeMonthDay` returns a 1-based month, so the third month is shown as 3.
                int dates[] = computeMonthDay(
                        ((RecommendFirstHeadModel) items.get(position)).getRecommend_date());
                monthView.setText(
                        dates[0] + DisplayUtils.getString(R.string.recommend_detail_list_head_month));
                dayView.setText(String.valueOf(dates[1]));
                break;
            case 1:
                // The text reads: front tip, month, month suffix, day, day suffix, back tip.
                int[] monthDay = computeMonthDay(
                        ((RecommendCommonHeadModel) items.get(position)).getRecommend_date());
                ((TextView) convertView.findViewById(R.id.recommend_car_date_tip))
                        .setText(DisplayUtils.getString(
                                R.string.recommend_detail_list_common_head_front_tip) +
                                monthDay[0] +
                                DisplayUtils.getString(
                                        R.string.recommend_detail_list_head_month) +
                                monthDay[1] +
                                DisplayUtils.getString(R.string.recommend_detail_list_head_day) +
                                DisplayUtils.getString(
                                        R.string.recommend_detail_list_common_head_back_tip));
                break;
            case 3:
                // The holder is made once per inflated view and kept as its tag, so recycled car
                // views reuse it.
                if (convertView.getTag() == null) {
                    convertView.setTag(new RecommendDetailAdapter.CarItemHolder(convertView));
                }
                if (convertView.getTag() instanceof CarItemBinder) {
                    ((CarItemBinder) convertView.getTag()).bind(items.get(position), imageCache);
                }
                View line = convertView.findViewById(R.id.car_list_bottom_divider);
                // The divider is hidden when the next row is a header or the footer. For the last
                // row, `getModelTypeAt` answers 3, so that row keeps its divider.
                if (getModelTypeAt(position + 1) != 3) {
                    line.setVisibility(View.INVISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /* 给出日期，返回一个int数组，数组的第一个元素表示月份，第二个元素表示日期，如果date
     * 不能转换成时间，则返回当前月份以及当前日期。
     */
    private int[] computeMonthDay(String date) {
        // Starts from today's month and day, which stay as the result when `date` is empty or
        // cannot be parsed.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!TextUtils.isEmpty(date)) {
            try {
                Date tempDate = FormatUtils.parseDate(date, "yyyy-MM-dd");
                if (tempDate != null) {
                    calendar.setTime(tempDate);
                    month = calendar.get(Calendar.MONTH) + 1;
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } catch (IllegalArgumentException e) {
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        return new int[]{month, day};
    }

    /**
     * 安全地获取某个最终要显示在列表里的类型，越界时按车辆类型处理
     */
    private int getModelTypeAt(int position) {
        if (position < items.size()) {
            RecommendListType item = items.get(position);
            if (item != null) {
                return item.getModelType();
            }
        }
        // A position past the end counts as a car row, as used for the divider check in `getView`.
        return 3;
    }

    /**
     * 打开车辆详情页并上报车辆被点击的事件
     * @param recommendParam 页面上层接受的一些参数
     * @param fh 为空时不传入详情页参数
     */
    public void reportCarClick(View view, int position, Map<String, String> recommendParam,
                               String fh) {
        if (getItemViewType(position) == 3) {
            RecommendListType model = (RecommendListType) getItem(position);
            // Only `CarItem` models proceed. Their fields are then read through
            // `RecommendItemFragment`.
            if (model != null && model instanceof CarItem) {
                RecommendItemFragment car = (RecommendItemFragment) model;
                // 详情页参数
                Map<String, String> param = new ArrayMap<>();
                // The page's filter parameters go to the detail page as one JSON string.
                param.put("car_filter_params_json", JsonUtil.toJson(recommendParam));
                param.put("refer_page_name", "好车推荐页");
                param.put("car_price_from_list_page", String.valueOf(car.getPrice()));
                // `fh` is added only when it is non-empty.
                if (!TextUtils.isEmpty(fh)) {
                    param.put("fh", fh);
                }
                param.put("dfr", car.getDfrInfo());
                LogUtil.log("detail page lunch from recommend-car-list, dfr is " + car.getDfrInfo());
                // 打开详情页
                RouteNavigator.openCarPage(car.getId(), param);
                // 点击回流
                Map<String, String> statisticParam = new ArrayMap<>();
                // The click event carries the car's log id, traffic, id, list index,
                // recommendation tag and type.
                statisticParam.put("log_id", car.getLogId());
                statisticParam.put("traffic", car.getTraffic());
                statisticParam.put("car_id", car.getId());
                statisticParam.put("index", String.valueOf(car.getPosition()));
                statisticParam.put("recmd", car.getRecmd());
                statisticParam.put("type", String.valueOf(car.getType()));
                StatisticUtils.logEventWithParams(CLICK_EVENT_NAME, statisticParam);
            }
        }
    }

    /**
     * Adds a licensed-city label and a favourite switch on top of the base car row binding.
     */
    private class CarItemHolder extends CarItemViewHolder {
        private TextView cityView;
        // 收藏功能
        private ScaleSwitch favButton;

        public CarItemHolder(View v) {
            super(v);
            cityView = (TextView) v.findViewById(R.id.transfer_city);
            // 收藏功能
            favButton = (ScaleSwitch) v.findViewById(R.id.recommend_list_item_fav_btn);
        }

        @Override
        public void bind(@Nullable Object object, @Nullable CarListLabels cache) {
            // The base row is filled first, then the two extra views.
            super.bind(object, cache);
            if (object instanceof RecommendItemFragment) {
                RecommendItemFragment item = (RecommendItemFragment) object;
                String licensedCity = item.getLicensedCity();
                // The city label appears only when a licensed city exists and differs from the
                // car's current city. Otherwise it is hidden.
                if (!TextUtils.isEmpty(licensedCity) &&
                        !TextUtils.equals(licensedCity, item.getCity())) {
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(String.format(cityTemplate, licensedCity));
                } else {
                    cityView.setVisibility(View.GONE);
                }
                // 收藏功能
                if (detailListener != null) {
                    // Each bind re-links the switch to this car's id, price and tracking info,
                    // because the view may have shown another car before.
                    favButton.setVisibility(View.VISIBLE);
                    detailListener.bind(item.getCarID(), item.getPrice(), favButton,
                            new FavoriteTrackInfo(item.getRecmd(), String.valueOf(item.getType())));
                } else {
                    favButton.setVisibility(View.GONE);
                }
            } else {
                // Both extras are hidden for other models, so a recycled view does not show stale
                // city or favourite state.
                cityView.setVisibility(View.GONE);
                // 收藏功能
                favButton.setVisibility(View.GONE);
            }
        }
    }
}
