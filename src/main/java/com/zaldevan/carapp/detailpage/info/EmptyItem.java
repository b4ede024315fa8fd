/*
 * Item carrying nothing beyond its type code.
 */
package com.zaldevan.carapp.detailpage.info;

/**
 * 空Item。
 */
public class EmptyItem extends BaseItem {

    public EmptyItem(int type) {
        super(type);
    }
}
