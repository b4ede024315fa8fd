/*
 * Data-less list item that only reports LIST_TYPE_END_HEAD.
 */
package com.zaldevan.carapp.model.soldcar;

/**
 * 列表结尾的头部Item
 */
public class EndHeadItem implements SoldListItem {
    @Override
    public int getListType() {
        return LIST_TYPE_END_HEAD;
    }
}
