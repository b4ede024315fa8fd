package com.zaldevan.carapp.model.soldcar;

/**
 * 已售车列表Item
 */
public interface SoldListItem {
    // 未上架车Item
    int LIST_TYPE_ITEM_UNSHELVE = 0;
    // 结尾头部Item
    int LIST_TYPE_END_HEAD = 1;
    // item总类型 （上述2种Item）
    int TYPE_COUNT = 2;

    /**
     * Returns one of the two constants above. TYPE_COUNT is 2 to cover both, so adding a type
     * means raising it too.
     */
    int getListType();
}
