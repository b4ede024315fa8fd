/*
 * Item holding a single name string with its type code.
 */
package com.zaldevan.carapp.detailpage.info;

public class NamedItem extends BaseItem {
    public String name;

    public NamedItem(String name, int type) {
        super(type);
        this.name = name;
    }
}
