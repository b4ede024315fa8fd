/*
 * Turns two free-text price fields into a price-range filter. init must run before clear or any
 * input. It wires both fields to one shared text watcher and one focus listener, and hooks the
 * confirm button to submitPriceFilter. The watcher gates the button. On confirm, the fields are
 * normalised, put in order, joined as "min-max", added to FilterManager and committed, and then an
 * event is posted.
 */
package com.zaldevan.carapp.ui.fragment.price;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterTextFormatter;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ToastUtil;

/**
 * 价格自定义输入框
 */
public class CustomPriceView {
    private EditText minPriceEdit;
    private EditText maxPriceEdit;

    private View confirmButton;

    private String wrongFormatMessage;
    private Context context;

    /**
     * Both fields share a single watcher instance, because the watcher re-reads both fields on
     * every change rather than only the edited one.
     */
    public void init(Context ctx, View view) {
        this.context = ctx;
        wrongFormatMessage = ctx.getResources().getString(R.string.filter_price_wrong_number_format);

        minPriceEdit = (EditText) view.findViewById(R.id.filter_price_custom_edt1);
        maxPriceEdit = (EditText) view.findViewById(R.id.filter_price_custom_edt2);
        PriceTextWatcher priceTextWatcher = new PriceTextWatcher();
        PriceFocusListener priceFocusListener = new PriceFocusListener();
        minPriceEdit.addTextChangedListener(priceTextWatcher);
        maxPriceEdit.addTextChangedListener(priceTextWatcher);
        minPriceEdit.setOnFocusChangeListener(priceFocusListener);
        maxPriceEdit.setOnFocusChangeListener(priceFocusListener);

        confirmButton = view.findViewById(R.id.filter_price_custom_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPriceFilter();
            }
        });
    }

    /**
     * Empty fields fall back to 0 and 1000. So a minimum of 8 alone gives "8-1000", and a maximum
     * of 30 alone gives "0-30".
     */
    private void submitPriceFilter() {
        String minPriceStr = "0";
        String maxPriceStr = "1000";
        if (!TextUtils.isEmpty(minPriceEdit.getText())) {
            minPriceStr = minPriceEdit.getText().toString();
        }
        if (!TextUtils.isEmpty(maxPriceEdit.getText())) {
            maxPriceStr = maxPriceEdit.getText().toString();
        }

        // Both analytics events are sent before parsing, so a confirm with invalid input is still
        // counted.
        MobclickAgent.onEvent(context, "buy_price_confirm");
        (new EventTracker("buy_price_confirm")).send();

        try {
            Double minPrice = Double.valueOf(minPriceStr);
            // Comparing the Double with its int part strips a zero fraction: "5.0" becomes "5",
            // while "5.5" stays as typed.
            if (minPrice == minPrice.intValue()) {
                minPriceStr = String.valueOf(minPrice.intValue());
            }
            Double maxPrice = Double.valueOf(maxPriceStr);
            if (maxPrice == maxPrice.intValue()) {
                maxPriceStr = String.valueOf(maxPrice.intValue());
            }

            // 保证区间从小到大
            if (minPrice > maxPrice) {
                // The check compares parsed numbers but swaps the strings. So min "20" and max "5"
                // yield "5-20", and "9" against "10" is ordered by value, not as text.
                String tmp = minPriceStr;
                minPriceStr = maxPriceStr;
                maxPriceStr = tmp;
            }

            String priceStr = minPriceStr + "-" + maxPriceStr;
            FilterManager.getInstance().addFilter(
                    Filter.FilterType.FILTER_PRICE,
                    priceStr,
                    new FilterInfo(FilterTextFormatter.formatValue(
                            Filter.FilterType.FILTER_PRICE,
                            priceStr)
                    )
            );

            // addFilter only stages the price filter and commitFilters applies it; the event
            // posted afterwards carries FILTER_NONE.
            FilterManager.getInstance().commitFilters();
            EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));

        } catch (NumberFormatException e) {
            // Any field that fails to parse, such as "." or "-", ends here: nothing is added or
            // committed, and only the toast appears.
            ToastUtil.showToast(wrongFormatMessage);
        }

    }

    /**
     * Setting null text fires the shared watcher, which then sees both fields empty and disables
     * the confirm button.
     */
    public void clear() {
        minPriceEdit.setText(null);
        maxPriceEdit.setText(null);
    }

    /**
     * Gaining focus wipes that field, and the resulting text change makes the watcher re-check the
     * button.
     */
    private class PriceFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                MobclickAgent.onEvent(context, "buy_price_self_define");
                ((TextView) v).setText(null);
            }
        }
    }

    /*
     * 左区间或右区间有大于0的值时，确定按钮才可以点击
     */
    private class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // An empty field counts as 0. So min "" with max "0" disables the button, while
                // min "" with max "3" enables it; text that fails to parse disables it through the
                // catch.
                double minPrice = TextUtils.isEmpty(minPriceEdit.getText()) ? 0 : Double.valueOf(minPriceEdit.getText().toString());
                double maxPrice = TextUtils.isEmpty(maxPriceEdit.getText()) ? 0 : Double.valueOf(maxPriceEdit.getText().toString());
                if (minPrice <= 0 && maxPrice <= 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            } catch (NumberFormatException e) {
                confirmButton.setEnabled(false);
            }
        }
    }
}
