/*
 * Item holding two related strings, first and second, with its type code.
 */
package com.zaldevan.carapp.detailpage.info;

public class PairItem extends BaseItem {

    public String first;
    public String second;

    public PairItem(
            String first,
            String second,
            int type) {
        super(type);
        this.first = first;
        this.second = second;
    }
}
