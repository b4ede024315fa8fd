/*
 * Empty class holding no state, with only a no-argument constructor.
 */
package com.zaldevan.carapp.business.favorite.history;

public class FilterHistoryPlaceholder {

    public FilterHistoryPlaceholder() {
        super();
    }

}
