/*
 * Serves order records from the OrderProcess table, read once and cached with the newest
 * order_time first, and finds the first order whose postcard URL passes both a model check and a
 * route check. fetchTradeInfo asks the server for trade info; a successful response marks the
 * cache stale and posts TradeCardUpdate, so the next getOrderProcesses reads the table again. A
 * separate long value is kept in ConfPrefs under display_trade_card.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.Nullable;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.data.httpdataCtrl.FetchTradeInfoCtrl;
import com.zaldevan.carapp.event.MineEvents;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.model.mine.Postcard;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.List;

/**
 * 在售没交易的数据业务类
 */
public class TradeCardRepository {
    private static final String DISPLAY_TRADE_CARD_KEY = "display_trade_card";

    /**
     * volatile for the double-checked creation in getInstance, which locks on the UserRepository
     * class object.
     */
    private static volatile TradeCardRepository instance = null;
    /**
     * Can still be null after loading if the select returns null; orderProcessesLoaded tells that
     * case apart from never having loaded.
     */
    @Nullable
    private List<OrderProcess> orderProcesses;


    /**
     * 是否已从数据库加载订单信息
     */
    private boolean orderProcessesLoaded = false;

    public static TradeCardRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new TradeCardRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 查找第一个含有合法链接的订单卡片URL
     *
     * @return 订单卡片URL，或null（没有合法订单卡片）
     */
    @Nullable
    public String findValidPostcardUrl() {
        List<OrderProcess> orderProcesses = getOrderProcesses();
        if (orderProcesses == null || orderProcesses.isEmpty()) {
            return null;
        }

        // The first match wins, and the list is newest-first. With three orders where only the
        // second and third have valid postcards, the second one's URL is returned.
        for (OrderProcess orderProcess : orderProcesses) {
            if (orderProcess != null) {
                Postcard postcard = orderProcess.getPostcard_url();
                // The postcard must pass its own model check before its URL is tested with
                // isValidRouteUri.
                if (postcard != null && postcard.checkModelDataVaild()) {
                    String result = postcard.getUrl();
                    if (ShareTradeCarActivity.isValidRouteUri(result)) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 订单列表，按下单时间倒序
     * @return 订单列表，或 Null
     */
    @Nullable
    public List<OrderProcess> getOrderProcesses() {
        if (!orderProcessesLoaded) {
            orderProcesses = new Select()
                    .from(OrderProcess.class)
                    .orderBy("order_time desc")
                    .execute();
            // The flag is set even for a null or empty result, so the table is not queried again
            // until fetchTradeInfo clears the flag.
            orderProcessesLoaded = true;
        }
        return orderProcesses;
    }

    public void fetchTradeInfo() {
        FetchTradeInfoCtrl.fetchTradeInfo(new FetchTradeInfoCtrl.TradeCallback() {
            @Override
            public void updateCacheTime(@Nullable FetchTradeInfoCtrl.
                    TradeResponse response) {
                super.updateCacheTime(response);
                if (response != null && response.isSuccess()) {
                    // Only the flag is reset; the next getOrderProcesses call does the re-read.
                    orderProcessesLoaded = false;
                    EventDispatcher.post(new MineEvents.TradeCardUpdate());
                }
            }
        });
    }

    public long getDisplayTradeCardTime() {
        return ConfPrefs.getLong(DISPLAY_TRADE_CARD_KEY);
    }

    public void setDisplayTradeCardTime(long value) {
        ConfPrefs.putLong(DISPLAY_TRADE_CARD_KEY, value);
    }

}
