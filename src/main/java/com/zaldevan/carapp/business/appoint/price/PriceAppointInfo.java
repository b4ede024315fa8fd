/*
 * Request data for a price-drop reminder: the car price, an upper offer limit, the chosen reminder
 * price (note), the offer state and a suggestion line. The constructor builds a default suggestion
 * from the car price; setSuggestText replaces it only with non-empty text, and setNote is how the
 * chosen price is written back before submitting.
 */
package com.zaldevan.carapp.business.appoint.price;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.util.DisplayUtils;

public class PriceAppointInfo extends AppointRequest {
    /**
     * @param carPrice 车源价格
     * @param maxPrice 最大出价
     * @param note 预约价格
     */
    public PriceAppointInfo(String carId, String phone, String submitSource, AppointConstants.AppointType appointType,
                            float carPrice, float maxPrice, String note) {
        super(carId, phone, submitSource, appointType);
        this.carPrice = carPrice;
        // The pattern gets the car price and 80% of it; a car price of 10 passes 10 and 8.0.
        this.suggestText = String.format(DisplayUtils.getString(R.string.suggest_price_pattern),
                carPrice, carPrice * 0.8f);
        this.maxPrice = maxPrice;
        this.note = note;
    }

    public PriceAppointInfo(String carId, String phone, String submitSource, AppointConstants.AppointType appointType,
                            float carPrice, float maxPrice) {
        // Starts with an empty note, so no reminder price is preset.
        this(carId, phone, submitSource, appointType, carPrice, maxPrice, "");
    }



    /**
     * Starts at DEFAULT until a configured state is applied.
     */
    private OfferPriceState priceType = OfferPriceState.DEFAULT; // 降价通知的报价状态
    public void setPriceType(OfferPriceState type) {
        priceType = type;
    }

    private String suggestText = ""; // 建议价格描述文字
    public void setSuggestText(String text) {
        // Null or empty text is ignored, keeping the formatted default suggestion.
        if (!TextUtils.isEmpty(text)) {
            suggestText = text;
        }
    }

    private float carPrice; // 车源价格

    public float getCarPrice() {
        return carPrice;
    }

    private float maxPrice;// 最高出价上限

    public float getMaxPrice() {
        return maxPrice;
    }

    public String getSuggestText() {
        return suggestText;
    }

    /**
     * Overwritten with the chosen reminder price before the request is submitted.
     */
    public void setNote(String note) {
        this.note = note;
    }

    //降价通知的预约价格
    private String note;

    public String getNote(){
        return note;
    }

    @NonNull
    public OfferPriceState getPriceType() {
        return priceType;
    }
}
