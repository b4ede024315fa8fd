/*
 * Item holding one text string with its type code.
 */
package com.zaldevan.carapp.detailpage.info;

public class SimpleTextItem extends BaseItem {

    public String text;

    public SimpleTextItem(String text, int type) {
        super(type);
        this.text = text;
    }
}
