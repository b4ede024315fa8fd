/*
 * Static helpers for the detail page. They split a "-"-separated pair into exactly two strings,
 * copy a validated car id into page data, and derive price hint text from the price-remind block.
 * They also map detection category names to drawable icons decoded as bitmaps. The icon map is
 * filled once in the static initializer and only read afterwards.
 */
package com.zaldevan.carapp.detailpage.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.view.textview.CombinePriceInput;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provide some helper the detail page processor need to use.
 */
public class DetailInfoHelper {

    private static final String SEPARATOR = "-";
    private static final String ACCIDENT = "accident";
    private static final String SAFETY = "safety";
    private static final String DRIVE = "drive";
    private static final String APPEARANCE = "appearance";
    private static final String CORE = "core";
    private static final String ABRASION = "abrasion";
    private static final String COMMON = "common";
    private static final String CONFIGURATION = "configuration";
    /**
     * Keyed by the category names above. Any other name, null included, falls back to the default
     * icon in getIconBitmap.
     */
    private static Map<String, Integer> iconResourceMap = new HashMap<>();

    static {
        iconResourceMap.put(ACCIDENT, R.drawable.detail_page_detect_info_icon_accident);
        iconResourceMap.put(SAFETY, R.drawable.detail_page_detect_info_icon_safety);
        iconResourceMap.put(DRIVE, R.drawable.detail_page_detect_info_icon_drive);
        iconResourceMap.put(APPEARANCE, R.drawable.detail_page_detect_info_icon_appearance);
        iconResourceMap.put(CORE, R.drawable.detail_page_detect_info_icon_core);
        iconResourceMap.put(ABRASION, R.drawable.detail_page_detect_info_icon_abrasion);
        iconResourceMap.put(COMMON, R.drawable.detail_page_detect_info_icon_common);
        iconResourceMap.put(CONFIGURATION, R.drawable.detail_page_detect_info_icon_configuration);
    }


    /**
     * Always returns a two-element array and pads missing parts with "". String.split drops
     * trailing empty parts, so "a-b-c" gives ["a","b"], "a-" gives ["a",""] through the
     * one-element branch, and "-b" gives ["","b"]. Null or "" gives ["",""].
     */
    public static String[] splitPair(@Nullable String pair) {
        String[] strings = TextUtils.isEmpty(pair) ? new String[]{"", ""} : pair.split(SEPARATOR);
        String[] result;
        // The zero-length case is reached when the input is only separators. For example, "-"
        // splits to an empty array because every part is a trailing empty string.
        if (strings.length >= 2) {
            result = new String[]{strings[0], strings[1]};
        } else if (strings.length == 1) {
            result = new String[]{strings[0], ""};
        } else {
            // strings.length == 0
            result = new String[]{"", ""};
        }
        return result;
    }

    /**
     * Does nothing if either argument is null. The id is copied only when the TextValue passes its
     * own validity check; otherwise data.car_id keeps its current value.
     */
    public static void applyCarId(@Nullable DetailPageData data,
                                  @Nullable DetailPageData.TextValue carId) {
        if (data == null || carId == null) {
            return;
        }
        if (carId.checkModelDataVaild()) {
            data.car_id = carId.value;
        }
    }

    /**
     * Leaves the hint unchanged when price_evaluate or price_remind is missing. Otherwise the
     * remind type code selects an OfferPriceState, which builds the hint from desc.
     */
    public static void bindPriceHint(@NonNull DetailPageData carData,
                                     @NonNull CombinePriceInput offerPriceInput) {
        if (carData.price_evaluate == null || carData.price_evaluate.price_remind == null) {
            return;
        }
        DetailPageData.PriceRemind pr = carData.price_evaluate.price_remind;
        OfferPriceState offerPriceState = OfferPriceState.fromCode(pr.type);
        offerPriceInput.setHint(offerPriceState.buildHintText(pr.desc, true));
    }

    /**
     * Returns desc only for the over-evaluate and within-evaluate states. Any other state, or a
     * missing block or desc, yields null.
     */
    @Nullable
    public static String getPriceRemindDesc(@NonNull DetailPageData carData) {
        if (carData.price_evaluate == null || carData.price_evaluate.price_remind == null
                || carData.price_evaluate.price_remind.desc == null) {
            return null;
        }
        OfferPriceState offerPriceState = OfferPriceState
                .fromCode(carData.price_evaluate.price_remind.type);
        if (offerPriceState == OfferPriceState.OFFER_MORE_THAN_EVALUATE_PRICE
                || offerPriceState == OfferPriceState.OFFER_WITNIN_EVALUATE_PRICE) {
            return carData.price_evaluate.price_remind.desc;
        }
        return null;
    }

    @NonNull
    public static Bitmap getIconBitmap(String iconName) {
        int res;
        // containsKey is checked before get so that an unknown name never unboxes a null Integer.
        if (iconResourceMap.containsKey(iconName)) {
            res = iconResourceMap.get(iconName);
        } else {
            res = R.drawable.detail_page_detect_info_icon_default;
        }
        // Resources come from the app-wide CarApp instance, so that instance must exist before
        // this is called.
        return BitmapFactory.decodeResource(CarApp.getInstance().getResources(), res);
    }
}
