/*
 * Pairs a list position with whether that item is selected.
 */
package com.zaldevan.carapp.zdrecommend.model;

/**
 * item的选中状态
 */
public class ItemSelection {
    public int position;
    public boolean selected;

    public ItemSelection(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
    }
}
