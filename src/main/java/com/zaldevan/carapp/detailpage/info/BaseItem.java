/*
 * Base holder for items, carrying only the integer type passed by each subclass constructor.
 */
package com.zaldevan.carapp.detailpage.info;

public class BaseItem {
    public int type;

    public BaseItem(int type) {
        this.type = type;
    }
}
