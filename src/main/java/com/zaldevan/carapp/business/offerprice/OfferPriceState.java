/*
 * Maps a numeric offer-state code to an enum constant and builds the texts shown for it. fromCode
 * turns 0 to 3 into the matching constant, and -1 or any other code into DEFAULT.
 * OFFER_LESS_THAN_EVALUATE_PRICE is the only state that changes the texts. It puts a line break
 * before the notice point and keeps the plain bargain hint for pro cars. Every other state uses a
 * wide space there and wraps the hint with the evaluate price.
 */
package com.zaldevan.carapp.business.offerprice;

import android.support.annotation.NonNull;
import android.text.Html;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

/**
 * 出价的状态
 */
public enum OfferPriceState {

    DEFAULT(-1),
    // 评估价为空
    EVALUATE_PRICE_EMPTY(0),
    // 出价超过评估价
    OFFER_MORE_THAN_EVALUATE_PRICE(1),
    // 出价在评估价范围内
    OFFER_WITNIN_EVALUATE_PRICE(2),
    // 出价在评估价以下
    OFFER_LESS_THAN_EVALUATE_PRICE(3);

    OfferPriceState(int value) {
    }

    @NonNull
    public static OfferPriceState fromCode(int code) {
        OfferPriceState state;
        switch (code) {
            case 3:
                state = OFFER_LESS_THAN_EVALUATE_PRICE;
                break;
            case 2:
                state = OFFER_WITNIN_EVALUATE_PRICE;
                break;
            case 1:
                state = OFFER_MORE_THAN_EVALUATE_PRICE;
                break;
            case 0:
                state = EVALUATE_PRICE_EMPTY;
                break;
            // Unknown codes such as 4 or -2 fall through to DEFAULT, so the result is never null.
            case -1:
            default:
                state = DEFAULT;
                break;
        }
        return state;
    }

    @NonNull
    public CharSequence buildNoticeText(String noticePoint, float evaluatePriceNotice) {
        // noticePoint is appended after formatting, so it is kept as written, and
        // evaluatePriceNotice is the only format argument.
        return Html.fromHtml(String.format(
                DisplayUtils.getString(R.string.bargain_notice), evaluatePriceNotice)
                        + (this == OFFER_LESS_THAN_EVALUATE_PRICE ? "<br/>" : "　")
                        + noticePoint);
    }

    /**
     * 创建提示文本
     *
     * @return hint text
     */
    @NonNull
    public String buildHintText(String evaluatePriceText, boolean isProCar) {
        String appointText;
        // Non-pro cars get the appoint hint whatever the state; for example, DEFAULT with isProCar
        // true gets the bargain hint wrapped in the suggest format together with
        // evaluatePriceText.
        if (isProCar) {
            appointText = DisplayUtils.getString(R.string.price_evaluate_bargain_hint);
            if (this != OFFER_LESS_THAN_EVALUATE_PRICE) {
                appointText = String.format(
                        DisplayUtils.getString(R.string.price_appoint_suggest_hint),
                        appointText, evaluatePriceText);
            }
        } else {
            appointText = DisplayUtils.getString(R.string.price_evaluate_appoint_hint);
        }
        return appointText;
    }
}
