/*
 * Recommend list view type codes 0 to 3, one per row kind, returned by each row model's
 * getModelType.
 */
package com.zaldevan.carapp.model.recommend;

public interface RecommendListType {
    // 首部日期头
    int RECOMMEND_LIST_TYPE_FIRST_HEAD = 0x00;
    // 中间日期头
    int RECOMMEND_LIST_TYPE_COMMON_HEAD = 0x01;
    // 尾部
    int RECOMMEND_LIST_TYPE_END_HEAD = 0x02;
    // 车源item部分
    int RECOMMEND_LIST_TYPE_ITEM = 0x03;

    // 获取条目类型
    int getModelType();
}
