/*
 * Describes one sort or filter option: the text shown, the keyword and order used for sorting,
 * whether the option is chosen, and a key for statistics events. The class is plain mutable state;
 * every item starts unselected, and the statistics key is fixed at construction because it has no
 * setter.
 */
package com.zaldevan.carapp.model;

public class SortFilterItem {

    private String itemShowName;
    private String sortFilterKeyWord;
    private String sortOrderBy;
    private boolean isSelected;

    private String statisticEventKey;

    public SortFilterItem(String itemShowName, String sortFilterKeyWord, String sortOrderBy,
                          String statisticEventKey) {
        this.itemShowName = itemShowName;
        this.sortFilterKeyWord = sortFilterKeyWord;
        this.sortOrderBy = sortOrderBy;
        // A new item is never preselected; callers mark the chosen one through setSelected.
        this.isSelected = false;
        this.statisticEventKey = statisticEventKey;
    }

    public String getItemShowName() {
        return itemShowName;
    }

    public void setItemShowName(String itemShowName) {
        this.itemShowName = itemShowName;
    }

    public String getSortFilterKeyWord() {
        return sortFilterKeyWord;
    }

    public void setSortFilterKeyWord(String sortFilterKeyWord) {
        this.sortFilterKeyWord = sortFilterKeyWord;
    }

    public String getSortOrderBy() {
        return sortOrderBy;
    }

    public void setSortOrderBy(String sortOrderBy) {
        this.sortOrderBy = sortOrderBy;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getStatisticEventKey() {
        return statisticEventKey;
    }
}
