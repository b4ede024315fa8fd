package com.zaldevan.carapp.data.user;

/**
 * 接受议价时提交的参数: 价格, 车源id, 买家id
 */
public class AcceptBargainInfo {
    private final String price;
    private final String carId;
    private final String buyerId;

    /**
     * @param price   接受的价格
     * @param carId   车源id
     * @param buyerId 出价的买家id
     */
    public AcceptBargainInfo(String price, String carId, String buyerId) {
        this.price = price;
        this.carId = carId;
        this.buyerId = buyerId;
    }

    public String getPrice() {
        return price;
    }

    public String getCarId() {
        return carId;
    }

    public String getBuyerId() {
        return buyerId;
    }
}
