/*
 * Item with display text and an optional url; the two-argument constructor leaves url null.
 */
package com.zaldevan.carapp.detailpage.info;

public class LinkItem extends BaseItem {
    public String text;
    public String url;

    public LinkItem(String text, int type) {
        this(text, null, type);
    }

    public LinkItem(
            String text,
            String url,
            int type) {
        super(type);
        this.text = text;
        this.url = url;
    }

}
