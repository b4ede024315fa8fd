/*
 * Shows one group of selectable cities as a title above a grid of checkable items. Each item is
 * checked when its name is in the adapter's selected list, and a click on it is passed on through
 * CityClickListener.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.gridview.SimpleGridLayout;

import java.util.List;

/**
 * 该类用于维护可选车源城市的单个item，包括名称，和城市列表，可能有1行或者多行
 */
public class CitySelectedHolder extends RecyclerView.ViewHolder {
    private CityClickListener listener;
    private TextView titleView;
    private SimpleGridLayout citiesView;

    public CitySelectedHolder(View itemView, CityClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.city_selected_item_title);
        citiesView = (SimpleGridLayout) itemView.findViewById(R.id.city_selected_item_cities);
    }

    /**
     * A new grid adapter is created on every bind. selectedCities is the owning adapter's live
     * list, read when each item is converted, so the outer adapter rebinds this row after the
     * selection changes to refresh the check marks.
     */
    public void bindGroup(@NonNull Activity activity, @NonNull List<String> selectedCities, @NonNull CityGroup group) {
        titleView.setText(group.title);

        BaseListAdapter<String> listAdapter = new BaseListAdapter<String>(activity, R.layout.city_select_unit_item) {
            @Override
            protected void convert(ItemViewHolder holder, final String city) {
                holder.setText(R.id.city_select_unit_item, city);
                holder.setChecked(R.id.city_select_unit_item, selectedCities.contains(city));
                holder.getItemView().setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        // Each click passes the city captured for that item, so item views that
                        // are reused still report the right name.
                        if (listener != null) {
                            listener.onCityClick(city);
                        }
                    }
                });
            }
        };
        listAdapter.setItems(group.cities);
        citiesView.setAdapter(listAdapter);
    }

    public interface CityClickListener {
        void onCityClick(String city);
    }
}
