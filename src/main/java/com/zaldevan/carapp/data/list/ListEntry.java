/*
 * Holds one list entry with a name, key, count, category, label and position. All six values are
 * set once in the constructor and exposed only through getters, with no setters.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.NonNull;

public class ListEntry {

    @NonNull
    private String name;
    @NonNull
    private String key;
    /**
     * The constructor stores count as given, so zero or negative values are kept as they are.
     */
    private int count;
    @NonNull
    private String category;
    @NonNull
    private String label;
    /**
     * The position is stored as given. Nothing here checks it against count or against any list
     * size.
     */
    private int position;

    public ListEntry(
            @NonNull final String name,
            @NonNull final String key,
            final int count,
            @NonNull final String category,
            @NonNull final String label,
            final int position) {

        this.name = name;
        this.key = key;
        this.count = count;
        this.category = category;
        this.label = label;
        this.position = position;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public String getCategory() {
        return category;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

}
