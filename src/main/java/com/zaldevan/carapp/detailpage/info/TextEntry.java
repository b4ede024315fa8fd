/*
 * Pairs a text value with an integer size; it is not an item and has no type code.
 */
package com.zaldevan.carapp.detailpage.info;

/**
 * 文本信息实体类
 */
public class TextEntry {
    public String value;
    public int size;

    public TextEntry(String value, int size) {
        this.value = value;
        this.size = size;
    }
}
