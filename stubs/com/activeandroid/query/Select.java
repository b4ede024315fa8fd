package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's {@code query.Select} (not served by any registry): the start of a
 * SELECT query; with no columns (or null) every column is selected.
 */
public final class Select {
    private final String[] mColumns;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> table) {
        StringBuilder head = new StringBuilder("SELECT ");
        if (mColumns == null || mColumns.length == 0) {
            head.append('*');
        } else {
            for (int i = 0; i < mColumns.length; i++) {
                if (i > 0) {
                    head.append(", ");
                }
                head.append(mColumns[i]);
            }
        }
        return new From(table, head.append(' ').toString(), false);
    }
}
