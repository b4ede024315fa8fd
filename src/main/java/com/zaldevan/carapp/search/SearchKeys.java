/*
 * Two public string constants used as tag values for the index and cars searches.
 */
package com.zaldevan.carapp.search;

public class SearchKeys {
    public static final String INDEX_SEARCH_TAG = "index_search";
    public static final String CARS_SEARCH_TAG = "cars_search";
}
