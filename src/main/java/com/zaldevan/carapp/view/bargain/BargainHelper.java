/*
 * Parses and validates typed bargain prices and builds BargainInfo objects. Parsing returns
 * PRICE_INVALID instead of throwing. The regex constants are shared with BargainInput's input
 * filter, so the parser and the input box accept the same shapes of text. One factory copies
 * explicit values into a BargainInfo. The other fills in the car id, base price, price hint and
 * individual high/low prices from a DetailPageData.
 */
package com.zaldevan.carapp.view.bargain;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.util.LogUtil;

import java.util.regex.Pattern;

/**
 * 议价通用辅助类
 */
public class BargainHelper {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CUSTOM = 1;
    public static final float PRICE_UPPER_BOUND = 1000000f;
    /**
     * Equals -1000000. The patterns accept only unsigned digits, so a parsed price can never be
     * negative or collide with this value.
     */
    public static final float PRICE_INVALID = -PRICE_UPPER_BOUND;

    public static final float RATIO_THRESHOLD = 0.8f;

    // 检测数字的正则表达式，包含整形和浮点类型，整数部分最多4位
    public static final String DECIMAL_PATTERN_TEXT = "^[\\d]{1,4}\\.[\\d]{1,2}$";
    /**
     * Matches one to four digits followed by any number of dots, such as "12", "12." or "12..".
     * This lets BargainInput accept text while a decimal is still being typed.
     */
    public static final String TRAILING_DOT_PATTERN_TEXT = "^[\\d]{1,4}(\\.)*$";
    public static final String INTEGER_PATTERN_TEXT = "^[\\d]{1,4}$";

    public static final String DETAIL_BOTTOM_KEY = "detail_bottom";
    public static final String DETAIL_HOVER_KEY = "detail_hover";
    public static final String DETAIL_PRICE_EVALUATE_KEY = "detail_price_evaluate";
    public static final String DETAIL_POS_OWNER_INFO_KEY = "detail_pos_owner_info";
    public static final String DETAIL_POS_CAR_INFO_KEY = "detail_pos_car_info";

    public static final String BARGAIN_RECORD_LIST_KEY = "bargain_record_list";
    public static final String FAVORITE_LIST_KEY = "favorite_list";

    public static final String CAR_IMAGES_KEY = "car_images";

    /**
     * The patterns are compiled once here, so each check only creates a new matcher.
     */
    public static final Pattern DECIMAL_PATTERN = Pattern.compile(DECIMAL_PATTERN_TEXT);
    public static final Pattern TRAILING_DOT_PATTERN = Pattern.compile(TRAILING_DOT_PATTERN_TEXT);
    public static final Pattern INTEGER_PATTERN = Pattern.compile(INTEGER_PATTERN_TEXT);

    /**
     * 解析文本为价格，如果文本不是有效的价格，将会返回{@link #PRICE_INVALID}；有效的价格必须满足：<br>
     * 1) 格式为数字
     * 2) 最多4位整数，小数最多2位
     *
     * @param text 文本内容
     * @return 解析得到的价格
     */
    public static float parseValidPrice(String text) {
        // 满足价格格式条件才解析
        if (DECIMAL_PATTERN.matcher(text).matches() || INTEGER_PATTERN.matcher(text).matches()) {
            // Only pattern-approved text reaches this point, so the largest result is 9999.99. For
            // example, "12.5" returns 12.5, while "12.", "12345" and "1.234" skip parsing and
            // return PRICE_INVALID.
            try {
                return Float.parseFloat(text);
            } catch (NumberFormatException e) {
                // DO NOTHING
            }
        }
        return PRICE_INVALID;
    }

    /**
     * 解析文本到浮点数，解析失败时返回{@link #PRICE_INVALID}。
     *
     * @param text 文本内容
     * @return 解析得到的价格
     */
    public static float parseFloatSafely(String text) {
        // No format check is applied, so anything Float.parseFloat accepts is returned, such as
        // "1e3" as 1000 or "-5" as -5. Only a NumberFormatException becomes PRICE_INVALID.
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            // DO NOTHING
        }
        return PRICE_INVALID;
    }

    /**
     * 创建议价信息对象
     *
     * @param bargainId    议价CarId
     * @param suggestPrice 期望价格
     * @param minPrice     最低价格
     * @param maxPrice     最高价格
     * @param offerId      议价ID
     * @param description  议价描述
     * @param bargainMode  议价模式
     * @return 议价信息对象
     */
    public static BargainInfo createBargainInfo(String bargainId, float suggestPrice,
                                                float minPrice, float maxPrice,
                                                String offerId, String description,
                                                BargainInfo.BargainMode bargainMode) {
        // Each argument is stored as given through its matching setter.
        BargainInfo bargainInfo = new BargainInfo();
        bargainInfo.setBargainId(bargainId);
        bargainInfo.setSuggestPrice(suggestPrice);
        bargainInfo.setMinPrice(minPrice);
        bargainInfo.setMaxPrice(maxPrice);
        bargainInfo.setOfferId(offerId);
        bargainInfo.setDescription(description);
        bargainInfo.setMode(bargainMode);
        return bargainInfo;
    }

    /**
     * 创建议价信息对象，并且根据详情页数据对象设置基本参数：carId、建议价格、最小价格、
     * 个人高低价和价格提醒文本内容等等。
     *
     * @param detailPageData 详情页数据对象
     * @param maxPrice       最高价
     * @param offerId        议价id
     * @param description    议价描述
     * @param bargainMode    议价模式
     * @return 议价信息对象
     */
    public static BargainInfo createBargainInfoFromDetailPage(
            @NonNull DetailPageData detailPageData, float maxPrice, String offerId,
            String description, BargainInfo.BargainMode bargainMode) {
        BargainInfo bargainInfo = new BargainInfo();
        // Only the car id comes from the page here; max price, offer id, description and mode come
        // from the arguments.
        bargainInfo.setBargainId(detailPageData.car_id);
        bargainInfo.setMaxPrice(maxPrice);
        bargainInfo.setOfferId(offerId);
        bargainInfo.setDescription(description);
        bargainInfo.setMode(bargainMode);

        // The suggested and minimum prices both start at the base price. When base is null, they
        // keep whatever BargainInfo holds by default.
        if (detailPageData.base != null) {
            // 议价开始价格
            bargainInfo.setSuggestPrice(detailPageData.base.price);
            // 议价最小价格
            bargainInfo.setMinPrice(detailPageData.base.price);
        }
        // Status, hint and the individual high/low prices are copied only when price_remind
        // exists. Positive individual prices are not copied if price_remind is null.
        if (detailPageData.price_evaluate != null && detailPageData.price_evaluate.price_remind != null) {
            DetailPageData.PriceRemind priceRemind = detailPageData.price_evaluate.price_remind;
            // 设置价格状态
            bargainInfo.setStatus(priceRemind.type);
            // 设置价格提示文本
            bargainInfo.setPriceHint(priceRemind.desc);
            // Only positive values overwrite, so 0 or a negative price leaves the high/low price
            // unset.
            if(detailPageData.price_evaluate.individual_high_price > 0f){
                bargainInfo.setHighPrice(detailPageData.price_evaluate.individual_high_price);
                LogUtil.log("createBargainInfo:+getmIndividualHighPrice:" + bargainInfo.getHighPrice());
            }

            if(detailPageData.price_evaluate.individual_low_price > 0f){
                bargainInfo.setLowPrice(detailPageData.price_evaluate.individual_low_price);
                LogUtil.log("createBargainInfo:+individual_low_price:" + bargainInfo.getLowPrice());
            }

        }
        return bargainInfo;
    }
}
