/*
 * Renders the first-pay info into a fixed layout with three car slots (left, right and
 * right-bottom), a title and a "more" text, and turns taps into navigation to the car list.
 * bindViews() must run first to look up the child views. bindData() then validates the info
 * through checkData(), hides the module when the info is null or does not hold exactly three
 * series, and otherwise fills each slot and logs a show event. checkData() sets hasValidData,
 * which the click path reads later. currentInfo keeps the last valid info so clicks can find each
 * slot's link. A click replaces the global filter with the slot's link, routes, commits the filter
 * and logs a click event.
 */
package com.zaldevan.carapp.home.fristpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.HashMap;
import java.util.Map;

public class FristPayView implements View.OnClickListener {

    private View rootView;
    private RelativeLayout rightLayout;
    private RelativeLayout rightBottomLayout;
    private RelativeLayout leftLayout;
    private UniversalImageView leftCarImage;
    private UniversalImageView rightCarImage;
    private UniversalImageView rightBottomCarImage;
    private TextView leftDownPaymentText;
    private TextView leftBrandText;
    private TextView leftMonthFeeText;
    private RelativeLayout leftFlagLayout;
    private LinearLayout listLayout;
    private ImageView leftFreeImage;
    private TextView rightDownPaymentText;
    private TextView rightBrandText;
    private TextView rightMonthFeeText;
    private RelativeLayout rightFlagLayout;
    private ImageView rightFreeImage;
    private TextView rightBottomDownPaymentText;
    private TextView rightBottomBrandText;
    private TextView rightBottomMonthFeeText;
    private RelativeLayout rightBottomFlagLayout;
    private ImageView rightBottomFreeImage;
    private LinearLayout container;
    private TextView titleText;
    private TextView moreText;
    /**
     * Holds the last info that passed checkData. Later invalid data leaves it unchanged, but it
     * turns hasValidData false, which blocks clicks.
     */
    private FristPayInfo currentInfo;
    /**
     * Written only by checkData; it gates onItemClick and the click statistics.
     */
    private boolean hasValidData;
    private boolean dataLoaded;

    /**
     * With a null view every field stays null, and bindData later returns before touching any
     * view.
     */
    public void bindViews(View view) {
        rootView = view;
        if (rootView != null) {
            // container and listLayout are looked up by the same id, so both refer to one layout.
            container = (LinearLayout) rootView.findViewById(R.id.home_frist_pay_layout);
            leftLayout = (RelativeLayout) rootView.findViewById(R.id.leftLayout);
            rightLayout = (RelativeLayout) rootView.findViewById(R.id.rightLayout);
            rightBottomLayout = (RelativeLayout) rootView.findViewById(R.id.rightBottomLayout);
            // All three slots share this object as their listener; onClick tells them apart by
            // view id.
            leftLayout.setOnClickListener(this);
            rightLayout.setOnClickListener(this);
            rightBottomLayout.setOnClickListener(this);
            moreText = (TextView) rootView.findViewById(R.id.moreTextView);
            titleText = (TextView) rootView.findViewById(R.id.frist_pay_title_tv);
            listLayout = (LinearLayout) rootView.findViewById(R.id.home_frist_pay_layout);

            leftBrandText = (TextView) rootView.findViewById(R.id.left_car_brand_tv);
            leftDownPaymentText = (TextView) rootView.findViewById(R.id.left_frist_pay_tv);
            leftFlagLayout = (RelativeLayout) rootView.findViewById(R.id.left_home_frist_flag_layout);
            leftFreeImage = (ImageView) rootView.findViewById(R.id.left_home_frist_pay_free_image);
            leftMonthFeeText = (TextView) rootView.findViewById(R.id.left_price_tv);

            rightFreeImage = (ImageView) rootView.findViewById(R.id.right_home_frist_pay_free_image);
            rightFlagLayout = (RelativeLayout) rootView.findViewById(R.id.right_home_frist_flag_layout);
            rightDownPaymentText = (TextView) rootView.findViewById(R.id.right_frist_pay_tv);
            rightBrandText = (TextView) rootView.findViewById(R.id.right_car_brand_tv);
            rightMonthFeeText = (TextView) rootView.findViewById(R.id.right_price_tv);

            rightBottomFreeImage = (ImageView) rootView.findViewById(R.id.right_bottom_home_frist_pay_free_image);
            rightBottomFlagLayout = (RelativeLayout) rootView.findViewById(R.id.right_bottom_home_frist_flag_layout);
            rightBottomDownPaymentText = (TextView) rootView.findViewById(R.id.right_bottom_frist_pay_tv);
            rightBottomBrandText = (TextView) rootView.findViewById(R.id.right_bottom_car_brand_tv);
            rightBottomMonthFeeText = (TextView) rootView.findViewById(R.id.right_bottom_price_tv);

            leftCarImage = (UniversalImageView) rootView.findViewById(R.id.left_car_image);
            rightCarImage = (UniversalImageView) rootView.findViewById(R.id.right_car_image);
            // After the images are found, the three panel backgrounds get alpha 8 out of 255, so
            // they show only faintly.
            rightBottomCarImage = (UniversalImageView) rootView.findViewById(R.id.right_bottom_car_image);
            ((LinearLayout) rootView.findViewById(R.id.toplayout)).getBackground().setAlpha(8);
            ((LinearLayout) rootView.findViewById(R.id.right_top_layout)).getBackground().setAlpha(8);
            ((LinearLayout) rootView.findViewById(R.id.right_bottom_layout)).getBackground().setAlpha(8);
        }
    }


    public void bindData(FristPayInfo info) {

        LogUtil.log("HomeFristPayJumpManager-->>" + info);
        // Invalid info hides the module. With rootView null there are no views to touch, so the
        // method just returns.
        if (!checkData(info) || rootView == null) {
            //隐藏并且父布局高度设为0
            if (rootView != null) {
                container.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }
            return;
        }
        // Stored only after validation, for use by the click handlers.
        currentInfo = info;

        // From here getSeries cannot return null, because checkData guaranteed three series.
        container.setVisibility(View.VISIBLE);
        //设置图片
        //设置左边图片
        leftCarImage.setImageUrl(getSeries(info, 0).img);
        //设置右边图片
        rightCarImage.setImageUrl(getSeries(info, 1).img);
        //设置下面图片
        rightBottomCarImage.setImageUrl(getSeries(info, 2).img);
        //设置标题
        titleText.setText(info.title);
        moreText.setText(info.guide_doc);
        // The listener is attached here rather than in bindViews, so the "more" text becomes
        // clickable only once valid data has been bound.
        moreText.setOnClickListener(this);

        //设置brand
        leftBrandText.setText(getSeries(info, 0).series_name);
        //设置首付款
        if (getSeries(info, 0).car.down_payment > 0) {
            leftFlagLayout.setVisibility(View.VISIBLE);
            leftFreeImage.setVisibility(View.GONE);
            // down_payment is a double, so concatenation prints 3 as "3.0" and 2.5 as "2.5".
            leftDownPaymentText.setText("" + (getSeries(info, 0).car.down_payment));
            // Example: down_payment 3.5 and month_fee "2000" give 首付3.5万 月供2000元 on one line.
            leftMonthFeeText.setText("首付" + getSeries(info, 0).car.down_payment + "万 月供" + getSeries(info, 0).car.month_fee + "元");
        } else {
            // A zero or negative down payment hides the amount flag, shows the free image, and the
            // text names only the monthly fee.
            leftFlagLayout.setVisibility(View.GONE);
            leftFreeImage.setVisibility(View.VISIBLE);
            leftMonthFeeText.setText("月供" + getSeries(info, 0).car.month_fee + "元");
        }

        rightBrandText.setText(getSeries(info, 1).series_name);
        //设置首付款
        if (info.series.get(1).car.down_payment > 0) {
            this.rightFlagLayout.setVisibility(View.VISIBLE);
            rightFreeImage.setVisibility(View.GONE);
            rightDownPaymentText.setText("" + (getSeries(info, 1).car.down_payment));
            // Unlike the left slot, the right slots put the monthly fee on a new line.
            rightMonthFeeText.setText("首付" + (getSeries(info, 1).car.down_payment) + "万\n月供" + getSeries(info, 1).car.month_fee + "元");
        } else {
            rightFlagLayout.setVisibility(View.GONE);
            rightFreeImage.setVisibility(View.VISIBLE);
            rightMonthFeeText.setText("月供" + getSeries(info, 1).car.month_fee + "元");
        }

        rightBottomBrandText.setText(getSeries(info, 2).series_name);
        //设置首付款
        if (getSeries(info, 2).car.down_payment > 0) {
            rightBottomFlagLayout.setVisibility(View.VISIBLE);
            rightBottomFreeImage.setVisibility(View.GONE);
            rightBottomDownPaymentText.setText("" + (getSeries(info, 2).car.down_payment));
            rightBottomMonthFeeText.setText("首付" + (getSeries(info, 2).car.down_payment) + "万\n月供" + getSeries(info, 2).car.month_fee + "元");
        } else {
            rightBottomFlagLayout.setVisibility(View.GONE);
            rightBottomFreeImage.setVisibility(View.VISIBLE);
            rightBottomMonthFeeText.setText("月供" + getSeries(info, 2).car.month_fee + "元");
        }
        // is_zeopay follows only the left slot: "1" when its down payment is positive and "0"
        // otherwise, whatever the other two slots hold.
        Map<String, String> ext = new HashMap<String, String>();
        if (getSeries(info, 0).car.down_payment > 0) {
            ext.put("is_zeopay", "1");

        } else {
            ext.put("is_zeopay", "0");
        }
        StatisticUtils.logEventWithParams("home_frist_pay_show", ext);
    }

    /**
     * Returns the series at pos only when the list has exactly three entries, and null otherwise;
     * a pos outside 0 to 2 makes List.get throw IndexOutOfBoundsException.
     */
    public FristPayInfo.SeriesInfo getSeries(FristPayInfo info, int pos) {
        if (info != null && info.series != null && info.series.size() == 3) {
            return info.series.get(pos);
        } else {
            return null;
        }
    }


    /**
     * pos -1 is the "more" text and uses guide_link, while 0 to 2 use the matching series link.
     * Nothing happens until valid data is bound.
     */
    private void onItemClick(int pos) {
        if (!hasValidData) {
            return;
        }
        switch (pos) {
            case -1:
                openRoute(-1, currentInfo.guide_link);
                break;
            case 0:
                openRoute(pos, currentInfo.series.get(0).link);
                break;
            case 1:
                openRoute(pos, currentInfo.series.get(1).link);
                break;
            case 2:
                openRoute(pos, currentInfo.series.get(2).link);
        }
    }

    /**
     * With a non-empty link, the global FilterManager is cleared and refilled from the link before
     * routing and committed afterwards. With a null or empty link, the same route opens and the
     * existing filter is left as it is.
     */
    private void openRoute(int pos, Map<String, String> link) {
        if (link != null && link.size() > 0) {
            FilterManager filterManager = FilterManager.getInstance();
            filterManager.clearFilter();
            filterManager.setFilter(FilterParser.fromMap(link));
            Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
            filterManager.commitFilters();
        } else {
            Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
        }
        if (hasValidData) {
            Map<String, String> params = new HashMap<String, String>();

            // As in bindData, is_zeopay comes from series 0 whichever slot was tapped.
            if (currentInfo.series.get(0).car.down_payment > 0) {
                params.put("is_zeopay", "1");
            } else {
                params.put("is_zeopay", "0");
            }

            // -1 logs an "all" click without series fields. 0 to 2 add the series name and its
            // position, so a tap on rightLayout sends car_position "1".
            if (pos >= 0) {
                params.put("series_name", currentInfo.series.get(pos).series_name);
                params.put("car_position", "" + pos);
                StatisticUtils.logEventWithParams("home_frist_pay_item_click", params);
            } else {
                StatisticUtils.logEventWithParams("home_frist_pay_all_click", params);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Ids map to positions: moreTextView to -1, leftLayout to 0, rightLayout to 1 and
        // rightBottomLayout to 2. Any other id is ignored.
        switch (v.getId()) {
            case R.id.moreTextView:
                onItemClick(-1);
                break;
            case R.id.leftLayout:
                onItemClick(0);
                break;
            case R.id.rightLayout:
                onItemClick(1);
                break;
            case R.id.rightBottomLayout:
                onItemClick(2);
                break;
        }
    }

    /**
     * Returns true, and sets hasValidData true, only for non-null info with exactly three series.
     * Each series' car is not inspected, and CarInfo.checkModelDataVaild is not called.
     */
    private boolean checkData(FristPayInfo info) {
        if (info == null) {
            hasValidData = false;
        } else if (info.series == null || info.series.size() != 3) {
            hasValidData = false;
        } else {
            hasValidData = true;
            return true;
        }
        return false;
    }


}
