/*
 * Dialog content for a titled list of strings in which one tap picks an item. The chained setters
 * store the items, title, preselected index and listener. bindDialog then builds an adapter over
 * the items, checks the preselected row, shows or hides the title, and wires row taps. A tap
 * passes the row position to the listener and dismisses the dialog, so the setters must be called
 * before the dialog is created.
 */
package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * A Dialog that show a list that let user to choose a item.
 * The callback will be called when user have chose a item.
 */
public class SingleChoiceDialogContent implements DialogContentProvider {

    private BaseAdapter adapter;

    private ListView listView;

    @Nullable
    private List<String> items;

    @Nullable
    private OnItemSelectedListener listener;

    /**
     * -1 means no preselection; bindDialog ignores any index outside 0..size-1.
     */
    private int selectedIndex = -1;

    private String title;

    /**
     * A callback to be called when item is selected
     */
    public interface OnItemSelectedListener {
        /**
         * Callback to be invoked when item is selected.
         *
         * @param index The index of item selected
         */
        void onItemSelected(int index);
    }

    @Override
    public int isReady() {
        return R.layout.dialog_title_list;
    }

    public SingleChoiceDialogContent setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public SingleChoiceDialogContent setItems(String[] items) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show up in the rows.
        this.items = Arrays.asList(items);
        return this;
    }

    public SingleChoiceDialogContent setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public SingleChoiceDialogContent setSelectedIndex(int index) {
        this.selectedIndex = index;
        return this;
    }

    public SingleChoiceDialogContent setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list counts as empty, giving a list with no rows.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items == null ? null : items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = (items == null ? "" : items.get(position));
                // Reuses a recycled row when one is given and inflates only otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dialog_title_list_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.text)).setText(item);
                return convertView;
            }
        };

        listView = (ListView) dialog.findViewById(R.id.dialog_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position passed on is the index into items, which
                    // SingleChoiceDialogHelper uses to look up the chosen string.
                    listener.onItemSelected(position);
                }
                // Dismisses even when no listener is set.
                dialog.dismiss();
            }
        });

        // Example: with 3 items, indices 0 to 2 are checked, while -1 or 3 leave every row
        // unchecked.
        if (items != null && items.size() > 0 && selectedIndex >= 0 && selectedIndex < items.size()) {
            listView.setItemChecked(selectedIndex, true);
        }

        // A null or empty title hides the title view rather than leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            dialog.findViewById(R.id.dialog_list_title).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_list_title)).setText(title);
        }
    }
}
