/*
 * Bargain list row view types: codes 0 to 4 cover five row kinds, and TYPE_COUNT must stay equal
 * to that number.
 */
package com.zaldevan.carapp.model.bargain;

// 砍价列表项类型
public interface BargainListType {

    /** 未售出的车源 */
    int BARGAIN_LIST_TYPE_ITEM_ON_SOLD = 0x02;

    // 已售出且有成交价的车源
    int BARGAIN_LIST_TYPE_ITEM_SOLD_OUT = 0x03;

    // 已售出且无成交价的车源
    int BARGAIN_LIST_TYPE_ITEM_UNSHELVE = 0x04;

    // 已下架标签项
    int BARGAIN_LIST_TYPE_CAR_UNSHELVE_HEAD = 0x00;

    // 列表结束部分item
    int BARGAIN_LIST_TYPE_END_HEAD = 0x01;

    // 列表项类型的总数
    int TYPE_COUNT = 0x05;

    int getModelType();
}
