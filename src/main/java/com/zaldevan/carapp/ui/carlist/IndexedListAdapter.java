package com.zaldevan.carapp.ui.carlist;

import android.content.Context;
import android.widget.SectionIndexer;

import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemFilter;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter with section index and sticky headers.
 */
public abstract class IndexedListAdapter<T> extends BaseListAdapter<T>
        implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Subclasses provide the SectionIndexer and StickyListHeadersAdapter methods. These constructors
     * only pass their arguments to BaseListAdapter.
     */
    public IndexedListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public IndexedListAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    /**
     * Variant that also hands an ItemFilter to the base adapter.
     */
    public IndexedListAdapter(Context context, ArrayList<T> arrayList,
                              ItemFilter<T> itemFilter) {
        super(context, arrayList, itemFilter);
    }
}
