/*
 * Lists the preset empty-page states, each bundling an integer code, an optional drawable resource
 * and optional title, description and button text. CommonEmptyPage maps its XML type attribute to
 * a constant through fromCode and reads the content through the getters. A null text makes the
 * page hide the subtitle or button, and CUSTOM carries no content, so the page uses its own values
 * instead.
 */
package com.zaldevan.carapp.view.emptypage;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.CarApp;

/**
 * 空页面类型
 */
public enum EmptyPageType {

    /**
     * 空页面构造函数，包括五个参数，分别是：
     * 1. code，每种类型唯一
     * 2. iconRes，icon资源id类型
     * 3. title，主标题字符串
     * 4. description，描述字符串
     * 5. buttonText，按钮文字
     */

    CUSTOM(0, 0, null, null, null),
    /**
     * A constant with null button text shows no button on the page, as here and for COUPON.
     */
    FAVORITE(1, R.drawable.common_empty_favorite, "您还没有收藏过车辆", "时光飞逝爱车不在？收藏关注她们吧~", null),
    COUPON(2, R.drawable.common_empty_coupon, "暂无优惠券", "参与活动，领取优惠大礼包~", null),
    SCANHISTORY(3, R.drawable.common_empty_scan_history, "暂无浏览记录", "还没有开始看车？快去买车列表选一选~", "去看车"),
    SUBSCRIPTION(4, R.drawable.common_empty_subscriptions, "即刻订阅车源", "新上架实时提醒，从订阅车源开始吧~", null),
    BARGAIN(5, R.drawable.common_empty_bargain, "暂无砍价记录", "在车辆页面可进行砍价", null),
    TRADEHISRORY(6, R.drawable.common_no_same, "暂无同系车成交", null, null),
    /**
     * An icon resource of 0 makes getIcon return null, so this state shows no image.
     */
    RECOMMENDDETAIL(7, 0, "暂无数据", null, null),
    BUYSCHEDULES(8, R.drawable.common_empty_schedules, "暂无买车日程 ", "喜欢的爱车就得看着她一步步到你手~", "马上选车"),
    SELLSCHEDULES(9, R.drawable.common_empty_schedules, "暂无卖车日程", null, null),
    OFFERRECORD(10, R.drawable.common_empty_bid, "暂无出价记录", "降价试试？价格合理会更快出手哦~", null),
    SAMECAR(11, R.drawable.common_no_same, "暂无同款成交", "车车好个性，全网搜不到！估值试试看~", "马上估值"),
    NETWORKERROR(12, R.drawable.common_connect_error, "数据加载失败 ", "点击下方按钮重新加载", "重新加载"),
    TRANSACTIONHISTORY(13, R.drawable.common_empty_schedules, "暂无历史交易记录 ", "喜欢的爱车就得看着她一步步到你手~", "马上选车"),
    COMPARELIST(14, R.drawable.compare_empty, "还没添加对比车辆", "请在详情页或列表页添加对比车辆", null),
    APPOINTRECORDS(15, R.drawable.common_empty_schedules, "暂无预约看车记录", null, null),
    ADJUSTPRICE(16, R.drawable.common_empty_adjust_price, "暂无降价通知", null, null),
    ;

    /**
     * Matches the integer given for the type attribute in XML and is the key fromCode looks up.
     */
    private int code;

    private int iconRes;

    private String title;

    private String description;

    private String buttonText;

    EmptyPageType(int code, int iconRes, String title, String description, String buttonText) {
        this.code = code;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
    }

    /**
     * Maps each code from 0 to 16 to its constant; any other value, such as -1 or 17, falls
     * through to CUSTOM, so null is never returned despite the annotation.
     */
    @Nullable
    public static EmptyPageType fromCode(int code) {

        switch (code) {
            case 0:
                return CUSTOM;
            case 1:
                return FAVORITE;
            case 2:
                return COUPON;
            case 3:
                return SCANHISTORY;
            case 4:
                return SUBSCRIPTION;
            case 5:
                return BARGAIN;
            case 6:
                return TRADEHISRORY;
            case 7:
                return RECOMMENDDETAIL;
            case 8:
                return BUYSCHEDULES;
            case 9:
                return SELLSCHEDULES;
            case 10:
                return OFFERRECORD;
            case 11:
                return SAMECAR;
            case 12:
                return NETWORKERROR;
            case 13:
                return TRANSACTIONHISTORY;
            case 14:
                return COMPARELIST;
            case 15:
                return APPOINTRECORDS;
            case 16:
                return ADJUSTPRICE;
            default:
                return CUSTOM;
        }
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public Drawable getIcon() {
        // Resolves the resource through the CarApp instance on every call; an iconRes of 0, as for
        // CUSTOM and RECOMMENDDETAIL, yields null.
        return iconRes == 0 ? null : CarApp.getInstance().getResources().getDrawable(iconRes);
    }

    /**
     * Null for CUSTOM, and CommonEmptyPage reads it only for preset types.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getButtonText() {
        return buttonText;
    }
}
