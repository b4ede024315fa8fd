/*
 * Recycler view holder that shows city names in a SimpleGridLayout and reports a tapped city to a
 * listener. Each bindCities call builds a fresh BaseListAdapter whose convert step sets the cell
 * text, makes the cell visible and attaches a NoDoubleClickListener. The adapter is then filled
 * with the names and set on the grid. The listener is fixed at construction and may be null, in
 * which case taps do nothing.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;

import java.util.List;

public class CityViewHolder extends RecyclerView.ViewHolder {

    private SimpleGridLayout cityGrid;

    private CitySelectListener listener;

    public CityViewHolder(View view, CitySelectListener listener) {
        super(view);
        cityGrid = (SimpleGridLayout) view.findViewById(R.id.selectcar_citys);

        this.listener = listener;
    }

    /**
     * A new adapter is created on every bind, so rebinding a recycled holder replaces the grid's
     * previous contents entirely. A null list is passed straight to setItems.
     */
    public void bindCities(@NonNull Activity activity, @Nullable List<String> cities) {
        final BaseListAdapter<String> adapter = new BaseListAdapter<String>(
                activity,
                R.layout.city_select_unit_item
        ) {
            @Override
            protected void convert(final ItemViewHolder holder, final String city) {
                holder.setText(R.id.city_select_unit_item, city);
                holder.setVisible(R.id.city_select_unit_item, true);
                // Each convert call sets a new click listener on the item view, replacing any
                // earlier one. The city captured here is the one the cell currently shows.
                holder.getItemView().setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        if (listener != null) {
                            listener.onCitySelected(city);
                        }
                    }
                });
            }
        };
        adapter.setItems(cities);
        cityGrid.setAdapter(adapter);
    }

    public interface CitySelectListener {

        void onCitySelected(String city);

    }
}
