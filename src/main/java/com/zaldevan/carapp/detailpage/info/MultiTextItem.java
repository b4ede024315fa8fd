/*
 * Item holding a title, subtitle, image URL and description together with its type code, all set
 * by the constructor and kept in public fields.
 */
package com.zaldevan.carapp.detailpage.info;

public class MultiTextItem extends BaseItem {
    public String title;
    public String subtitle;
    public String imageUrl;
    public String description;

    public MultiTextItem(
            String title,
            String subtitle,
            String imageUrl,
            String description,
            int type) {
        super(type);
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.description = description;
    }
}
