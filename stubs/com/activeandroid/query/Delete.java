package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's {@code query.Delete} (not served by any registry): the start of a
 * DELETE statement.
 */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE ", true);
    }
}
