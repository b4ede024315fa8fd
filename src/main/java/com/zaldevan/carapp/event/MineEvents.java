package com.zaldevan.carapp.event;

/**
 * "我的"页面相关事件. The bus delivers no event to subscribers of its superclass
 * (eventInheritance is off), so the mine page subscribes to the "loaded" events themselves.
 */
public class MineEvents {

    public static class UserLoginEvent {
    }

    public static class UserChangedEvent {
    }

    public static class FavoriteEvent {
    }

    public static class OfferEvent {
    }

    public static class SaleRecordEvent {
    }

    public static class ScanRecordEvent {
    }

    public static class OrderEvent {
    }

    public static class CarEvent {
    }

    public static class TradeEvent {
    }

    /**
     * 卖车记录为空
     */
    public static class SaleRecordEmptyEvent extends SaleRecordEvent {
    }

    /**
     * 出价记录已加载
     */
    public static class OfferRecordLoadedEvent extends OfferEvent {
    }

    /**
     * 同款车信息已加载
     */
    public static class SameCarLoadedEvent extends CarEvent {
    }

    /**
     * 交易卡片已更新
     */
    public static class TradeCardUpdate extends TradeEvent {
    }

    public static class SubscriptionCountLoadedEvent {
    }

    public static class InvitationLinkLoadedEvent {
    }

    public static class RelatedCarLoadedEvent {
    }

    public static class MaintainUrlLoadedEvent {
    }
}
