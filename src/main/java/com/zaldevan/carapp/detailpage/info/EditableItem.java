/*
 * Item with a key and value that, unlike the other items, are private and can be changed through
 * setters after construction.
 */
package com.zaldevan.carapp.detailpage.info;

public class EditableItem extends BaseItem {

    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public EditableItem(String key, String value, int type) {
        super(type);
        this.key = key;
        this.value = value;
    }
}
