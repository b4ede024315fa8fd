/*
 * Handles the custom price range typed into two boxes and wraps the preferences that hold the
 * chosen price and the custom flag. init binds the boxes and the confirm button, and from then on
 * the text watcher enables the button only while at least one box holds a positive number. On
 * confirm, submitPrice fills empty boxes with defaults, orders the two values, saves "low-high"
 * with the custom flag set, and posts PriceRangeEvent and PriceRefreshEvent. The static helpers
 * are also called by PriceFilterFragment, so both classes share one stored price and one flag.
 */
package com.zaldevan.carapp.zdrecommend.filter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.DisplayUtils2;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.zdrecommend.model.PriceRangeEvent;
import com.zaldevan.carapp.zdrecommend.model.PriceRefreshEvent;

/**
 * 价格筛选框
 */
public class PriceFilterView {
    /**
     * Preference key of the flag that tells whether the saved price came from the custom inputs.
     */
    public static final String KEY_IS_CUSTOM_PRICE = "key_is_custom_price";

    private Context context;
    private EditText minEdit, maxEdit;
    private View confirmButton;
    private String wrongFormatMessage;

    public void init(Context context, View parentView) {
        this.context = context;
        // The error text is loaded once here and shown whenever a value fails to parse on submit.
        this.wrongFormatMessage = context.getResources().getString(R.string.filter_price_wrong_number_format);

        minEdit = (EditText) parentView.findViewById(R.id.filter_price_custom_edt1);
        maxEdit = (EditText) parentView.findViewById(R.id.filter_price_custom_edt2);

        PriceTextWatcher priceTextWatcher = new PriceTextWatcher();
        MyOnFocusChangeListener myOnFocusChangeListener = new MyOnFocusChangeListener();
        minEdit.addTextChangedListener(priceTextWatcher);
        maxEdit.addTextChangedListener(priceTextWatcher);

        minEdit.setOnFocusChangeListener(myOnFocusChangeListener);
        maxEdit.setOnFocusChangeListener(myOnFocusChangeListener);

        confirmButton = parentView.findViewById(R.id.filter_price_custom_btn);
        // For example, if widthPixels is 1080, dpToPx(50) returns 150 and dpToPx(1) returns 3,
        // then w = (1080 - 150) / 4 + 3 = 235.5, truncated to 235.
        int w = (int) ((context.getResources().getDisplayMetrics().widthPixels - DisplayUtils2.dpToPx(50.0F)) / 4.0F
                + DisplayUtils2.dpToPx(1.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = DisplayUtils2.dpToPx(10.0F);
        confirmButton.setLayoutParams(lp);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPrice();
            }
        });
    }

    /**
     * 提交价格信息
     */
    private void submitPrice() {
        // An empty minimum becomes "0" and an empty maximum becomes "1000", so a single filled box
        // still gives a full range.
        String minPrice = null;
        String maxPrice = null;
        if (TextUtils.isEmpty(minEdit.getText())) {
            minPrice = "0";
        } else {
            minPrice = minEdit.getText().toString();
        }
        if (TextUtils.isEmpty(maxEdit.getText())) {
            maxPrice = "1000";
        } else {
            maxPrice = maxEdit.getText().toString();
        }

        try {
            Double minPriceDouble = Double.valueOf(minPrice);
            int minPriceInt = minPriceDouble.intValue();
            // A whole number loses its fraction, so "3.0" becomes "3", while "3.5" is kept as
            // typed.
            if (minPriceInt == minPriceDouble) {
                minPrice = String.valueOf(minPriceInt);
            }
            Double maxPriceDouble = Double.valueOf(maxPrice);
            int maxPriceInt = maxPriceDouble.intValue();
            if (maxPriceInt == maxPriceDouble) {
                maxPrice = String.valueOf(maxPriceInt);
            }

            // After this step maxPrice holds the lower value: for min 5 and max 20 the strings
            // swap, and customPrice becomes "5-20"; for min 20 and max 5 nothing swaps, which also
            // gives "5-20".
            if (!(minPriceDouble > maxPriceDouble)) {
                String tmp = maxPrice;
                maxPrice = minPrice;
                minPrice = tmp;
            }

            String customPrice = maxPrice + "-" + minPrice;
            // 每次输入成功之后，保存起来
            savePrice(customPrice);
            // The flag is set before the event is posted, so the fragment's PriceRangeEvent
            // handler reads true and unhighlights the presets.
            saveCustomFlag(true);

            // 自定义的状态改变了
            EventDispatcher.post(new PriceRangeEvent(customPrice));

            EventDispatcher.post(new PriceRefreshEvent());
        } catch (NumberFormatException numberFormatException) {
            // If either value does not parse, nothing is saved or posted and only the error toast
            // appears.
            numberFormatException.printStackTrace();
            ToastUtil.showToast(wrongFormatMessage);
        }

    }

    /**
     * Reads the same preference key that savePrice writes.
     */
    public static String getSavedPrice() {
        return ConfPrefs.getString(CarApp.getInstance(), "prefs_zd_recommend_filter_price");
    }

    public static void savePrice(String price) {
        ConfPrefs.putString(CarApp.getInstance(), "prefs_zd_recommend_filter_price", price);
    }

    public static void saveCustomFlag(boolean isCustom) {
        ConfPrefs.putBoolean(CarApp.getInstance(), KEY_IS_CUSTOM_PRICE, isCustom);
    }

    /**
     * Read by the fragment on creation and on every PriceRangeEvent.
     */
    public static boolean isCustomPrice() {
        return ConfPrefs.getBoolean(KEY_IS_CUSTOM_PRICE);
    }


    /**
     * 根据 "最低-最高" 格式的价格填充输入框
     */
    public void applyPrice(String priceResponse) {
        // Fills the boxes from a stored "low-high" string; an empty string changes nothing.
        if (TextUtils.isEmpty(priceResponse)) {
            return;
        }

        String[] prices = priceResponse.split("-");
        // A "0" minimum leaves the min box untouched, so the default "0-1000" fills nothing.
        if (prices == null || prices.length != 2) {
            return;
        }
        if (!prices[0].equals("0")) {
            minEdit.setText(prices[0]);
        }
        // A maximum of "1000" leaves the max box as it is, matching the default that submitPrice
        // uses for an empty box.
        if (prices[1].equals("1000")) {
            return;
        }
        maxEdit.setText(prices[1]);
    }

    public void clearInputs() {
        // Each setText fires the text watcher, which disables the confirm button once both boxes
        // are empty.
        minEdit.setText(null);
        maxEdit.setText(null);
    }

    /**
     * 监听价格变化
     */
    private class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {
                // An empty box counts as 0, so the button stays off until at least one box holds a
                // value above 0; text that does not parse also disables it.
                double minPrice = TextUtils.isEmpty(minEdit.getText()) ? 0 : Double.valueOf(
                        minEdit.getText().toString()).doubleValue();
                double maxPrice = TextUtils.isEmpty(maxEdit.getText()) ? 0 : Double.valueOf(
                        maxEdit.getText().toString()).doubleValue();

                if (minPrice <= 0 && maxPrice <= 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            } catch (NumberFormatException numberFormatException) {
                confirmButton.setEnabled(false);
            }
        }

    }

    private class MyOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus clears that box, so each edit starts from an empty field.
            if (hasFocus) {
                ((TextView) view).setText(null);
            }
        }

    }

}
