/*
 * Renders a trade price and date as two lines of text, taking the price label from the chosen
 * TradeSide.
 */
package com.zaldevan.carapp.transactionhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 成交记录的价格和日期: 按买入或卖出显示对应的价格名称
 */
public class TransactionDetailView extends TextView {

    public enum TradeSide {
        BUY("买入价"),
        SELL("卖出价");

        private final String label;

        TradeSide(String label) {
            this.label = label;
        }
    }

    /**
     * The price is shown followed by 万, so it is expected to be in units of ten thousand already;
     * for example SELL with price 12.5 gives the first line 卖出价：12.5万.
     */
    private static final String DETAIL_FORMAT = "%s：%s万\n成交日期：%s";

    public TransactionDetailView(Context context) {
        super(context);
    }

    public TransactionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDetail(TradeSide side, String price, String date) {
        // A null price or date prints as empty text, so the labels and 万 still show; a null side
        // throws a NullPointerException when side.label is read.
        setText(String.format(DETAIL_FORMAT, side.label, price == null ? "" : price, date == null ? "" : date));
    }
}
