/*
 * Three event payloads, one for each dialog the home page can raise for a car: a visit booking, a
 * bargain offer and a price-drop reminder. Each carries the car id and the tracking key that is
 * handed on to the dialog. The bargain and reminder events also carry the price, as a float.
 */
package com.zaldevan.carapp.event;

/**
 * 请求首页弹出预约/还价/降价提醒对话框的事件(例如首页收藏预览中的按钮).
 * trackingKey is the statistics source passed on to the dialog.
 */
public class ShowDialogEvent {

    /**
     * 预约看车
     */
    public static class DetailEvent {
        public String carId;
        public String trackingKey;

        public DetailEvent(String carId, String trackingKey) {
            this.carId = carId;
            this.trackingKey = trackingKey;
        }
    }

    /**
     * 还价
     */
    public static class BargainEvent {
        public String carId;
        /**
         * No range check is made on price; the value is passed on exactly as the sender gave it.
         */
        public float price;
        public String trackingKey;

        public BargainEvent(String carId, float price, String trackingKey) {
            this.carId = carId;
            this.price = price;
            this.trackingKey = trackingKey;
        }
    }

    /**
     * 降价提醒
     */
    public static class PriceRemindEvent {
        public String carId;
        public float price;
        public String trackingKey;

        public PriceRemindEvent(String carId, float price, String trackingKey) {
            this.carId = carId;
            this.price = price;
            this.trackingKey = trackingKey;
        }
    }
}
