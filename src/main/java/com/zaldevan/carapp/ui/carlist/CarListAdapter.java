/*
 * Backs a ListView with its own list of ListedCar items. Each row is inflated from the small-image
 * car layout and filled by the CarItemBinder stored in the row's tag. setItems and clear replace
 * the list and notify observers. getView reuses recycled rows and creates a holder only for a row
 * that has no tag.
 */
package com.zaldevan.carapp.ui.carlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.presenter.CarItemBinder;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.view.adapter.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter<T extends ListedCar> extends ListDataAdapter {

    @NonNull
    private final CarListLabels labels;

    @NonNull
    private List<T> items = new ArrayList<>();

    @NonNull
    private Context context;

    @Nullable
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CarListAdapter(@NonNull Context context) {
        this.context = context;
        labels = new CarListLabels();
    }

    @Override
    public void setItems(@Nullable List items) {
        // Clearing first means a null argument leaves an empty list rather than the previous
        // items.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    public T getItemAt(int position) {
        // Out-of-range positions, such as -1 or any position when the list is empty, give null
        // instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.car_list_small_image, parent, false);
        }

        // A recycled row already carries its holder, so a holder is built once per inflated row
        // and then reused.
        if (convertView.getTag() == null) {
            final CarItemViewHolder holder = new CarItemViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The instanceof check also skips binding if the tag holds something other than a
        // CarItemBinder; bind may receive null from getItemAt.
        if (convertView.getTag() instanceof CarItemBinder) {
            ((CarItemBinder) convertView.getTag()).bind(getItemAt(position), labels);
        }
        return convertView;
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


}
