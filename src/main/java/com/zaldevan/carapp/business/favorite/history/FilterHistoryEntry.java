/*
 * Plain data holder for one filter history item. The constructor copies its five arguments into
 * public, mutable fields, so any holder can later change the group, name, label or the selected
 * and visible flags.
 */
package com.zaldevan.carapp.business.favorite.history;

import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;

public class FilterHistoryEntry {

    public BookmarkSource group;
    public String name;
    public boolean selected;
    public boolean visible;
    public String label;

    public FilterHistoryEntry(
            BookmarkSource group,
            String name,
            boolean selected,
            boolean visible,
            String label) {
        this.group = group;
        this.name = name;
        this.selected = selected;
        this.visible = visible;
        this.label = label;
    }
}
