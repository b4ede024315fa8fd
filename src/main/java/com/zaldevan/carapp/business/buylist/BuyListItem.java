package com.zaldevan.carapp.business.buylist;

/**
 * 买车列表中的一行: type 决定 BuyListAdapter 用哪种卡片展示, data 是交给卡片绑定的数据 (可为空).
 */
public class BuyListItem {
    private final int type;
    private final Object data;

    public BuyListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * 订阅当前筛选的卡片 (3, 4): 当前筛选已订阅后从列表中移除.
     */
    public boolean isRemovable() {
        return type == 3 || type == 4;
    }

    /**
     * 已售车源的订阅卡片 (10, 12): 订阅状态变化后需要重新绑定, 按钮显示已订阅.
     */
    public boolean isShowToast() {
        return type == 10 || type == 12;
    }
}
